/*
 * Picks the main screen from the layout of the application's first-class menu and launches the
 * matching activity from the given context: LeftMenu opens the sliding-menu activity, BottomBar
 * the bottom-tab one and Grid the grid one.
 */
package com.calbedor.main;

import android.content.Context;
import android.content.Intent;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.types.FirstClassMenu;

public class MainActivityController {
	public static void show(Context ctx) {
		FirstClassMenu menu = TRSApplication.app().getFirstClassMenu();
		switch (menu.getLayout()) {
		case LeftMenu:
			showSlidingActivity(ctx);
			break;
		case BottomBar:
			showBottomBtnActivity(ctx);
			break;
		case Grid:
			showGridActivity(ctx);
			break;

		// Any other layout value ends up here, and no activity is started.
		default:
			break;
		}
	}

	private static void showSlidingActivity(Context ctx) {
		Intent intent = new Intent(ctx, SlidingMenuMainActivity.class);
		ctx.startActivity(intent);
	}

	private static void showGridActivity(Context ctx) {
		Intent intent = new Intent(ctx, GridMainActivity.class);
		ctx.startActivity(intent);
	}

	private static void showBottomBtnActivity(Context ctx) {
		Intent intent = new Intent(ctx, BottomTabMainActivity.class);
		ctx.startActivity(intent);
	}
}
