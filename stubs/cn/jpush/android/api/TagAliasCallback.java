// Stand-in for the JPush client's TagAliasCallback (cn.jpush.android.api), which no registry
// here serves: told the result of JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
