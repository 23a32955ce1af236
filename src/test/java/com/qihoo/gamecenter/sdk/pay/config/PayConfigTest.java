/*
 * Feeds JSON strings to PayConfig.parseConfig and reads the parsed values back from PayConfig and
 * CreditConfig. These values are shared across calls, so each accepted parse replaces what the
 * earlier one set. Rejected answers must leave the previous values untouched.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayConfigTest {

	@Test
	public void parsesSwitchesAmountsAndBoundCards() {
		PayConfig.parseConfig("{\"error_code\":0,\"credit_verify_amount\":5000,\"credit_reload_multi\":0,"
				+ "\"module_config\":{\"switch\":{\"mobilepwd\":{\"limit_switch\":1,\"hasmobilepwd\":1}}},"
				+ "\"bind_cards\":{\"succ\":1,\"cards\":[{\"bank_code\":\"CMB\"},{\"bank_code\":\"ICBC\"}]}}");
		assertEquals(5000, PayConfig.getCreditVerifyAmount());
		assertFalse(PayConfig.isRefreshMultiBind());
		assertTrue(PayConfig.isLimitSwitch());
		assertEquals(1, PayConfig.getHasMobilePwd());
		assertTrue(CreditConfig.isBindQuerySucc());
		assertEquals(2, CreditConfig.getBindCards().size());
		assertTrue(CreditConfig.hasMultipleCards());

		// An answer with error code 0 but no fields falls back to the defaults: a verify amount of
		// 20000, multi-bind refresh on, and no bound cards.
		PayConfig.parseConfig("{\"error_code\":0}");
		assertEquals(20000, PayConfig.getCreditVerifyAmount());
		assertTrue(PayConfig.isRefreshMultiBind());
		assertFalse(CreditConfig.isBindQuerySucc());
		assertEquals(0, CreditConfig.getBindCards().size());
	}

	@Test
	public void errorAnswersAndBadJsonLeaveTheConfig() {
		// Only this answer, with error code 0, is applied. The error-code 1 answer, the broken
		// JSON and the empty string each leave 300 in place.
		PayConfig.parseConfig("{\"error_code\":0,\"credit_verify_amount\":300}");
		PayConfig.parseConfig("{\"error_code\":1,\"credit_verify_amount\":900}");
		PayConfig.parseConfig("{not json");
		PayConfig.parseConfig("");
		assertEquals(300, PayConfig.getCreditVerifyAmount());
	}
}
