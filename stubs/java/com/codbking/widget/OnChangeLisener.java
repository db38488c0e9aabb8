/* Stand-in for the date-pick dialog library's change listener (no registry serves that library). */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
