package com.alvenex.zhangjinggao.view;

/** The web screen opened from the debug entry; it shows its url the same way. */
public class PadWebActivity extends FeiBoWebActivity {
}
