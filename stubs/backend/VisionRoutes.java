// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * ID card OCR, ID photo upload and the face comparison.
 */
public class VisionRoutes implements Area {

    @Override
    public void register(Backend backend) {
    }
}
