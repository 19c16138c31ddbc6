/*
 * Dismisses the shared progress dialog, then shows a titled message through OfficeShortcuts; after
 * each call the stored response is 1.
 */
package com.welrilor.officeshortcuts.welrilor.dialog;

import com.welrilor.officeshortcuts.OfficeShortcuts;

public class GMessageDialog {

    int response;

    public GMessageDialog showMessageDialog(String title, String message) {
        OfficeShortcuts.progress2.dismiss();
        response = 1;
        OfficeShortcuts.showConnectionDialogTitle(title, message);

        return this;
    }

    public int getResponse() {
        return response;
    }
}
