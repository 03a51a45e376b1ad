/*
 * Loops until IsExit() reports exit, sleeping one second after getResult() returns true and half a
 * second otherwise; because getResult returns true, each pass waits one second.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import com.x.util.BaseThread;

public class UploadHelperThread extends BaseThread {


	 @Override
	 public void run() {

         while(!IsExit()) {

             if(getResult()){

                 try {

                         sleep(1000);

                 } catch (InterruptedException e) {

                         // An interrupt is only printed, so the loop ends only through IsExit().
                         e.printStackTrace();
                 }

        }else{

                try {

                        sleep(500);

                } catch (InterruptedException e) {

                        e.printStackTrace();
                }
        
                }

	    }
	 }

	 private boolean getResult() {



	       return true;
	 }

	 private boolean request() {


	             return true;
	     }
}
