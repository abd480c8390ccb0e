/*
 * Forwards any Throwable given to a(Throwable) to the static MessagesActivity.access$12800. No
 * activity is held, so lambdaFactory$ always hands back the one instance built at class load.
 */
package com.lorsanix.fine.activities.messages;

import io.realm.ax;

final class MessagesActivity$$Lambda$65 implements ax {
    private static final MessagesActivity$$Lambda$65 instance;

    static {
        instance = new MessagesActivity$$Lambda$65();
    }

    private MessagesActivity$$Lambda$65() {
    }

    public static ax lambdaFactory$() {
        return instance;
    }

    @Override
    public void a(Throwable error) {
        MessagesActivity.access$12800(error);
    }
}
