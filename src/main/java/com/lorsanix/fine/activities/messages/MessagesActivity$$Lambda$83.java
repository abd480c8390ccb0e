/*
 * Forwards any Throwable given to a(Throwable) to the static MessagesActivity.access$14600. No
 * activity is held, so lambdaFactory$ always hands back the one instance built at class load.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.ax;

final class MessagesActivity$$Lambda$83 implements ax {
    private static final MessagesActivity$$Lambda$83 instance;

    static {
        instance = new MessagesActivity$$Lambda$83();
    }

    private MessagesActivity$$Lambda$83() {
    }

    public static ax lambdaFactory$() {
        return instance;
    }

    @Override
    public void a(Throwable error) {
        MessagesActivity.access$14600(error);
    }
}
