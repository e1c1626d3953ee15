/*
 * Keeps the running Application in a static field once onCreate has run, so static callers can get
 * a Context and a DatabaseHandler built on it.
 */
package com.dralano.vid.status.app;

import android.app.Application;
import android.content.Context;

import com.dralano.vid.status.database.DatabaseHandler;

public class AppController extends Application{
    public static AppController mInstance;
    public static DatabaseHandler databaseHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
    }

    public static Context getInstance(){
        return mInstance;
    }

    public synchronized static DatabaseHandler getWritableDatabase(){
        // Builds a new handler on every call; before onCreate has run, mInstance is still null and
        // that null is what gets passed in.
        return new DatabaseHandler(AppController.getInstance());
    }

}
