/* Stand-in for the date-pick dialog library's picker types (no registry serves that library). */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_ALL, TYPE_YMDH, TYPE_YMDHM, TYPE_HM, TYPE_YMD
}
