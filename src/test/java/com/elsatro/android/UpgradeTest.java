/*
 * Tests the upgrade screen with a BillingServiceStandIn bound for the billing BIND intent aimed at
 * com.android.vending. A fresh BillingServiceStandIn is made for each test, so owned items never
 * carry over. Tests open the screen and wait for inventory checks, counted by "Purchase Info NULL"
 * lines logged under tag "iab". They then check which views show, the toast a buy leaves, the
 * request code sent, and the support mail intent.
 */
package com.elsatro.android;

import static com.elsatro.android.Screens.idle;
import static com.elsatro.android.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private final Application app = RuntimeEnvironment.getApplication();
	private BillingServiceStandIn billing;

	@Before
	public void handInGooglePlay() {
		billing = new BillingServiceStandIn(app);
		// The registered intent names both action and package, so the screen's bind intent must
		// carry both to reach this service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), billing);
	}

	private static UpgradeActivity open() {
		UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// Runs the main-looper work that setup posted, such as the service connection.
		idle();
		return activity;
	}

	/** Opens the screen and waits for its first inventory check, which finds no purchase. */
	private static UpgradeActivity openChecked() {
		UpgradeActivity activity = open();
		inventoryChecks(1);
		return activity;
	}

	/** Waits until the screen's inventory check has found no purchase n times. */
	private static void inventoryChecks(int n) {
		// ShadowLog keeps every line of the test, so the count is cumulative: a second check waits
		// for 2, not 1.
		waitFor(() -> ShadowLog.getLogsForTag("iab").stream().filter(l -> l.msg.equals("Purchase Info NULL")).count() == n);
	}

	private static boolean shows(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String buy(UpgradeActivity activity) {
		activity.findViewById(R.id.buyButton).performClick();
		idle();
		// Null when the click showed no toast.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void screenBeforeAndAfterThePurchase() {
		UpgradeActivity activity = openChecked();
		// Before any purchase the buy button and ll show and clickButton is hidden; the committed
		// iab_ad_remove flag below reverses all three on a new screen.
		assertTrue(shows(activity, R.id.buyButton) && shows(activity, R.id.ll));
		assertFalse(shows(activity, R.id.clickButton));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("iab_ad_remove", true).commit();
		activity = open();
		assertTrue(shows(activity, R.id.clickButton));
		assertFalse(shows(activity, R.id.buyButton) || shows(activity, R.id.ll));
	}

	@Test
	public void unpaidBuyFails() {
		UpgradeActivity activity = openChecked();
		activity.findViewById(R.id.buyButton).performClick();
		// Nothing is owned, so getBuyIntent answers a payment intent, which the screen starts with
		// request code 10001.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		// A cancelled result with no data is what the payment screen gives when nothing was
		// bought.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("Purchase Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyingAnOwnedItemSaysSo() {
		// Owning the SKU makes getBuyIntent answer response code 7 instead of a payment intent.
		billing.own("elsatro_ad_free", "{\"productId\":\"elsatro_ad_free\"}", "c2ln");
		assertEquals("You already own this Product", buy(openChecked()));
	}

	@Test
	public void buyWithoutBillingServiceFails() {
		// With the action unbindable, bindService fails and the buy cannot start.
		shadowOf(app).declareActionUnbindable(BIND);
		assertEquals("Purchase Failed", buy(open()));
	}

	@Test
	public void restoreDoesNotCountAnUnverifiedPurchase() {
		// The first check already finds nothing despite this owned item. The restore tap (ll's
		// first child) must then give a second "Purchase Info NULL" and leave iab_ad_remove false.
		billing.own("elsatro_ad_free", "{\"orderId\":\"GPA.1\",\"productId\":\"elsatro_ad_free\"}", "c2ln");
		UpgradeActivity activity = openChecked();

		((ViewGroup) activity.findViewById(R.id.ll)).getChildAt(0).performClick();
		inventoryChecks(2);
		assertTrue(shows(activity, R.id.buyButton));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("iab_ad_remove", false));
	}

	@Test
	public void purchaseProblemMailCarriesTheOrder() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("order_id", "GPA.1")
				.putString("purchase_sku", "elsatro_ad_free").commit();
		ViewGroup screen = (ViewGroup) openChecked().findViewById(R.id.ll).getParent();
		// The mail button is found by position as the last child of ll's parent, so reordering
		// that layout breaks this test.
		screen.getChildAt(screen.getChildCount() - 1).performClick();

		// The started intent wraps the mail in EXTRA_INTENT, as a chooser made by
		// Intent.createChooser does.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The stored order id and SKU must appear in this order, each on its own line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nOrder: GPA.1\nSKU: elsatro_ad_free"));
	}
}
