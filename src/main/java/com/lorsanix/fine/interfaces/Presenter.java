/*
 * Every method has an empty default body, so a presenter implements only the lifecycle steps its
 * screen calls, and the others do nothing.
 */
package com.lorsanix.fine.interfaces;

/**
 * A screen's presenter; each overrides the calls its screen makes.
 */
public interface Presenter {

    default void loadData() {
    }

    default void onDestroy() {
    }

    default void initServices() {
    }

    default void loadProfile() {
    }

    default void closeRealm() {
    }

    default void start() {
    }

    default void stop() {
    }

    default void release() {
    }
}
