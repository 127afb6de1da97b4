/*
 * Only holds the MainActivity it was built with; it declares no methods.
 */
package es.seldemex.redbar.Utils;

import es.seldemex.redbar.MainActivity;

public class Utils {

    private final MainActivity activity;

    public Utils(MainActivity activity) {
        this.activity = activity;
    }
}
