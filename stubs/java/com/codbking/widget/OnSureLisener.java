/* Stand-in for the date-pick dialog library's confirm listener (no registry serves that library). */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
