// Stand-in for the JPush Android SDK (cn.jpush.android), which no registry serves: written from
// this app's calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of a tag or alias request: code 0 means success.
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
