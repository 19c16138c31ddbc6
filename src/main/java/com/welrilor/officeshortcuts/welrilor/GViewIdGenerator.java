/*
 * Hands out view ids, using View.generateViewId from API 17 and, on older releases, its own atomic
 * counter.
 */
package com.welrilor.officeshortcuts.welrilor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class GViewIdGenerator {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = sNextGeneratedId.get();

                int newValue = result + 1;

                // The counter wraps back to 1 after 0x00FFFFFF, so ids stay positive and within
                // that range.
                if (newValue > 0x00FFFFFF) newValue = 1;

                // If another thread moved the counter since get, the swap fails and the loop
                // retries; the value before the increment is returned, so the first id is 1.
                if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
            }
        }
        else {
            return View.generateViewId();
        }
    }
}
