/*
 * Lists the three ways first-level menu sections can be laid out.
 */
package com.calbedor.constants;

/**
 * 一级栏目的布局方式
 */
public enum FirstClassMenuLayout {
	LeftMenu, BottomBar, Grid
}
