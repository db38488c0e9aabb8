/* Stand-in for the date-pick dialog library's picker types (no registry serves that library). */
package bp;

public enum a_2 {
    TYPE_ALL, TYPE_YMDH, TYPE_YMDHM, TYPE_HM, TYPE_YMD
}
