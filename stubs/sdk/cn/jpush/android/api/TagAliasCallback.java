// Stand-in for the JPush SDK (a push service): how setting an alias answers (0: done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
