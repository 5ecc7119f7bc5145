// Stand-in for ActiveAndroid's Application base class (not served). It has no database duties:
// SolnefenApplication opens and closes the database itself through unnamed.DatabaseUtil.
package com.activeandroid.app;

public class Application extends android.app.Application {
}
