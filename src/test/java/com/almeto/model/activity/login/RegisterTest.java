/*
 * Tests the three-step sign-up, the pickers it opens and the server's checks, against the test
 * server. stepOne goes from the login screen through the account-type chooser and returns the
 * first step screen for the tapped type. The full run fills each step and logs the new account in.
 * It then reads the stored profile back with a direct login request. Shorter tests start a later
 * step straight from an Intent carrying what earlier steps pass on: register_type, user, pwd,
 * avatar and more. Each check expects either a toast with the screen kept open or the screen
 * finishing.
 */
package com.almeto.model.activity.login;

import static com.almeto.model.AppHost.back;
import static com.almeto.model.AppHost.click;
import static com.almeto.model.AppHost.open;
import static com.almeto.model.AppHost.text;
import static com.almeto.model.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServedTest {
	/**
	 * Each AppHost.follow takes the screen started by the preceding tap, so the chain is login,
	 * then type chooser, then step one.
	 */
	private Activity stepOne(int typeId) {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		click(login, R.id.registerTV);
		Activity register = AppHost.follow();
		click(register, typeId);
		return AppHost.follow();
	}

	@Test
	public void aModelRegistersInThreeStepsAndThenLogsIn() throws Exception {
		final Activity one = stepOne(R.id.modelRegisterTV);
		type(one, R.id.emailET, "nina@example.com");
		type(one, R.id.passwordET, "secret1");
		click(one, R.id.userIconLL);
		// AppHost.photo answers the avatar picker that userIconLL opened, and the icon must turn
		// visible once a picture is set.
		AppHost.photo(one);
		assertEquals(View.VISIBLE, one.findViewById(R.id.userIconIV).getVisibility());
		click(one, R.id.nextStepTV);
		AppHost.waitFor(() -> one.isFinishing());
		// Step one stores both the profile and the pending registration without the password.
		assertNull(((UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean")).getPwd());
		assertNull(((UserDetailBean) BaseSharedPreUtils.getObject("registeruser")).getPwd());

		final Activity two = AppHost.follow();
		assertTrue(two instanceof RegisteStepTwoActivity);
		type(two, R.id.userNameET, "Nina");
		click(two, R.id.sexET);
		// Dialog item 0 is the sex that is later read back from the server as "0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(two, R.id.heightET, "175");
		type(two, R.id.weightET, "50");
		type(two, R.id.shoesET, "38");
		// open starts the measurement screen from its row, and back returns to step two. Step two
		// joins the three values with '-', giving 86-62-90.
		Activity bwh = open(two, R.id.bwhET);
		type(bwh, R.id.chestET, "86");
		type(bwh, R.id.waistET, "62");
		type(bwh, R.id.hipsET, "90");
		click(bwh, R.id.saveTV);
		back(two, bwh);
		assertEquals("86-62-90", text(two, R.id.bwhET));
		Activity city = open(two, R.id.areaET);
		// The city screen is saved untouched, so its default choice is what the server later
		// stores as the address.
		click(city, R.id.saveTV);
		back(two, city);
		final Activity jobs = open(two, R.id.professionTypeET);
		final ListView list = (ListView) jobs.findViewById(R.id.professionModelListLv);
		// The jobs load asynchronously, so the wait is on the adapter. Items 0 and 2 are then
		// picked and shown joined with '/'.
		AppHost.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		click(jobs, R.id.saveTV);
		back(two, jobs);
		assertEquals("平面模特/车展模特", text(two, R.id.professionTypeET));
		type(two, R.id.mobilePhoneET, "13800000000");
		click(two, R.id.nextStepTV);
		// Step two finishes within the click, so no wait is needed, and the pending registration
		// still carries no password.
		assertTrue(two.isFinishing());
		assertNull(((UserDetailBean) BaseSharedPreUtils.getObject("registeruser")).getPwd());

		final Activity three = AppHost.follow();
		Activity extras = open(three, R.id.alternativeET);
		type(extras, R.id.hairET, "长发");
		type(extras, R.id.eyeET, "黑");
		click(extras, R.id.saveTV);
		back(three, extras);
		type(three, R.id.qqET, "12345");
		type(three, R.id.introET, "你好");
		// Step three registers with the server, finishes with the success toast and hands over to
		// the login screen.
		click(three, R.id.registerLL);
		AppHost.waitFor(() -> three.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		final Activity login = AppHost.follow();
		assertTrue(login instanceof LoginActivity);
		LoginTest.submit(login, "nina@example.com", "secret1");
		AppHost.waitFor(() -> login.isFinishing());
		assertTrue(AppHost.follow() instanceof ModelActivity);

		// A direct login request returns the stored profile, which must hold each step's values:
		// the name, the sex from dialog item 0, the measures, the default city, both jobs joined,
		// the extras, and an avatar URL the server can serve.
		JSONObject me = AppHost.post(server, "login-up.html", "user", "nina@example.com", "pwd", "secret1")
				.getJSONObject("result");
		assertEquals("Nina", me.getString("name"));
		assertEquals("0", me.getString("sex"));
		assertEquals("86", me.getString("chest"));
		assertEquals("北京", me.getString("address"));
		assertEquals("平面模特/车展模特", me.getString("job_type"));
		assertEquals("长发", me.getString("hair"));
		assertEquals("12345", me.getString("qq"));
		assertTrue(new URL(me.getString("avatar")).openStream().read() >= 0);
	}

	/**
	 * Each failing tap changes one thing. First everything is empty, then the password has 5
	 * characters, then the email has no at sign, then no avatar is picked. The screen must stay
	 * open throughout.
	 */
	@Test
	public void stepOneChecksItsFieldsInOrderBeforeUploading() {
		Activity one = AppHost.launch(RegisteStepOneActivity.class,
				new Intent(AppHost.app(), RegisteStepOneActivity.class).putExtra("register_type", 0));
		click(one, R.id.nextStepTV);
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		type(one, R.id.emailET, "nina@example.com");
		type(one, R.id.passwordET, "12345");
		click(one, R.id.nextStepTV);
		assertEquals("密码限制在6到20个字符", ShadowToast.getTextOfLatestToast());
		type(one, R.id.emailET, "nina.example.com");
		type(one, R.id.passwordET, "123456");
		click(one, R.id.nextStepTV);
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		type(one, R.id.emailET, "nina@example.com");
		click(one, R.id.nextStepTV);
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		assertFalse(one.isFinishing());
	}

	/**
	 * Saving the job picker with nothing chosen, or the measurements with only the chest filled,
	 * is refused with the not-empty toast.
	 */
	@Test
	public void theJobTypeAndMeasurementPickersRefuseAnEmptyChoice() {
		Activity jobs = AppHost.launch(ProfressionTypeActivity.class);
		click(jobs, R.id.saveTV);
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(jobs.isFinishing());
		Activity bwh = AppHost.launch(BWHActivity.class);
		type(bwh, R.id.chestET, "86");
		click(bwh, R.id.saveTV);
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(bwh.isFinishing());
		// Back refuses the same half-filled measures and lets filled ones go.
		ShadowToast.reset();
		// ShadowToast was reset just above, so this toast comes from the back tap itself and not
		// from the earlier save tap.
		click(bwh, R.id.backIV);
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(bwh.isFinishing());
		type(bwh, R.id.waistET, "60");
		type(bwh, R.id.hipsET, "88");
		click(bwh, R.id.backIV);
		assertTrue(bwh.isFinishing());
	}

	/**
	 * Type 1 hides the measurements at step two and the extras at step three. Those fields then
	 * come back from the server empty.
	 */
	@Test
	public void aNonModelSkipsTheMeasurementsAfterStepTwoChecksItsFields() {
		Intent intent = new Intent(AppHost.app(), RegisteStepTwoActivity.class).putExtra("register_type", 1)
				.putExtra("user", "olga@example.com").putExtra("pwd", "secret1").putExtra("avatar", "\"a.png\"");
		Activity two = AppHost.launch(RegisteStepTwoActivity.class, intent);
		assertEquals(View.GONE, two.findViewById(R.id.bwhLL).getVisibility());
		type(two, R.id.userNameET, "客服小欧");
		click(two, R.id.nextStepTV);
		// Sex is still unset, so the name alone does not pass the check.
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		click(two, R.id.sexET);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(two, R.id.areaET, "广东 深圳市");
		type(two, R.id.mobilePhoneET, "13900000000");
		click(two, R.id.nextStepTV);
		// The first name is refused with the notkefu message and the screen stays open, while the
		// second name typed below is accepted.
		assertEquals(AppHost.app().getString(R.string.notkefu), ShadowToast.getTextOfLatestToast());
		assertFalse(two.isFinishing());
		type(two, R.id.userNameET, "小欧");
		click(two, R.id.nextStepTV);

		final Activity three = AppHost.follow();
		assertEquals(View.GONE, three.findViewById(R.id.alternativeLL).getVisibility());
		click(three, R.id.registerLL);
		AppHost.waitFor(() -> three.isFinishing());
		JSONObject me = AppHost.post(server, "login-up.html", "user", "olga@example.com", "pwd", "secret1")
				.getJSONObject("result");
		assertEquals(1, me.getIntValue("type"));
		assertEquals("1", me.getString("sex"));
		assertEquals("a.png", me.getString("avatar"));
		// Skipped measurements come back from the server as empty strings.
		assertEquals("", me.getString("height"));
	}

	@Test
	public void theServerRefusesAnEmailAlreadyRegistered() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		// This email differs from the registered one only in letter case, and the server still
		// refuses it, so its duplicate check ignores case.
		Intent intent = new Intent(AppHost.app(), RegisteStepThreeActivity.class).putExtra("register_type", 0)
				.putExtra("user", "AMY@example.com").putExtra("pwd", "other1").putExtra("avatar", "\"a.png\"")
				.putExtra("name", "Amy2").putExtra("sex", "0").putExtra("address", "北京").putExtra("phone", "1");
		Activity three = AppHost.launch(RegisteStepThreeActivity.class, intent);
		click(three, R.id.registerLL);
		AppHost.waitFor(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(three.isFinishing());
		// After the refusal, no next screen may have been started.
		assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void stepOneRecreatedWhileThePickerIsOpenShowsThePickedAvatar() {
		// setup brings the activity to resumed, and the picker's Intent is kept so it can be
		// answered after recreation.
		ActivityController<RegisteStepOneActivity> one = Robolectric.buildActivity(RegisteStepOneActivity.class).setup();
		click(one.get(), R.id.userIconLL);
		Intent picker = shadowOf(one.get()).getNextStartedActivityForResult().intent;
		// Recreating destroys the instance that asked for the picture. The result then reaches the
		// new instance with no data Intent, and the icon must still turn visible.
		one.recreate();
		shadowOf(one.get()).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, one.get().findViewById(R.id.userIconIV).getVisibility());
	}
}
