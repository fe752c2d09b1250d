/*
 * Runs the plugin from Lua under Robolectric against the stubbed consent service, and checks what
 * the Lua callbacks and getters report. The cases cover geography, age, form failures, network
 * failures and bad arguments. Each test gets fresh globals and a new activity from Main.start.
 * APP's helper functions go in front of every script, and the callbacks append to a log string, so
 * one returned string shows both the order and the values of the reports.
 */
package plugin.tpngdpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * state() returns the purpose-consent string, a space, then the button flag: after init(1) the
	 * stub form stores its consent and marks options required, giving "1111111111 true", while
	 * with nothing stored it gives " false".
	 */
	private static final String APP = "local gdpr = require 'plugin.tpngdpr' local log = ''\n"
			+ "local function ready(applies, error) log = log .. 'ready ' .. tostring(applies) .. ' ' .. tostring(error) .. ';' end\n"
			+ "local function loaded(done) log = log .. 'loaded ' .. tostring(done) .. ' ' end\n"
			+ "local function init(geography) gdpr.setDeviceGeography(geography, false) gdpr.init(ready, loaded, false) end\n"
			+ "local function state() return gdpr.getConsentString('IABTCF_PurposeConsents') .. ' ' .. tostring(gdpr.shouldShowPrivacyPolicyButton()) end\n";

	private Globals lua;

	@Before
	public void start() {
		lua = Main.start();
	}

	private String run(String script) {
		return lua.load(APP + script).call().tojstring();
	}

	@Test
	public void initUnderGdprReportsLoadedThenReady() {
		assertEquals("loaded true ready true false;", run("init(1) return log"));
	}

	@Test
	public void showPrivacyPolicyPopupShowsTheFormOnlyWhenRequired() {
		run("init(-1) gdpr.showPrivacyPolicyPopup()");
		assertEquals("3: Privacy options not required", ShadowLog.getLogsForTag("PluginTPNGDPR").get(0).msg);
		lua = Main.start();
		run("init(1) gdpr.showPrivacyPolicyPopup()");
		assertEquals(1, ShadowLog.getLogsForTag("UserMessagingPlatform").size());
	}

	@Test
	public void outsideGdprNoConsentIsAskedEvenAfterALaterGeography() {
		// The first init runs before any geography is set, so the stub sees geography 0 and
		// reports not-applies. The later init(1) still reports false because the plugin's own init
		// has run once.
		assertEquals(" falseloaded true ready false false;loaded true ready false false; false",
				run("local before = state() gdpr.init(ready, loaded, false) init(1) return before .. log .. state()"));
	}

	@Test
	public void getConsentStringGivesTheStoredConsentOrEmpty() {
		assertEquals("1111111111 true.", run("init(1) return state() .. gdpr.getConsentString('IABTCF_missing') .. '.'"));
	}

	@Test
	public void setDeviceGeographyInARegulatedUsStateClearsTheConsent() {
		// In the stub, geography 3 marks options required but stores gdprApplies as 0, so ready
		// reports false and no consent is stored.
		assertEquals("loaded true ready false false; false", run("init(3) return log .. state()"));
	}

	@Test
	public void resetConsentForgetsTheStoredConsent() {
		assertEquals(" false", run("init(1) gdpr.resetConsent() return state()"));
	}

	@Test
	public void underTheAgeOfConsentNoConsentIsAsked() {
		assertEquals("loaded true ready true false; true",
				run("gdpr.setDeviceGeography(1, true) gdpr.init(ready, loaded, true) return log .. state()"));
	}

	@Test
	public void formAndNetworkErrorsReportReadyFalseTrue() {
		// A finishing activity makes the stub form fail with code 1, so ready gets false and an
		// error of true.
		TPNEnvironment.getActivity().finish();
		assertEquals("loaded true ready false true;", run("init(1) return log"));
		// With no active network the stub's update request fails before any form, giving the same
		// report.
		shadowOf(TPNEnvironment.getActivity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("loaded true ready false true;", run("gdpr.init(ready, loaded, false) return log"));
	}

	@Test
	public void badArgumentsRaiseLuaErrors() {
		for (String call : new String[] {"gdpr.init(ready, loaded)", "gdpr.init(1, loaded, false)", "gdpr.getConsentString()", "gdpr.setDeviceGeography('x', false)"})
			assertEquals(call, "bad argument", run("return select(2, pcall(function() " + call + " end)):match('bad argument')"));
	}
}
