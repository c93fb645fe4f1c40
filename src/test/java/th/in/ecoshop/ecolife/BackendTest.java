package th.in.ecoshop.ecolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

import th.in.ecoshop.ecolife.api.BaseApi;
import th.in.ecoshop.ecolife.api.CheckUpdate;
import th.in.ecoshop.ecolife.api.PointApi;
import th.in.ecoshop.ecolife.api.RankApi;
import th.in.ecoshop.ecolife.api.RegisterApi;
import th.in.ecoshop.ecolife.api.UsePointApi;
import th.in.ecoshop.ecolife.api.UserLoginApi;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Rank;
import th.in.ecoshop.ecolife.domain.Register;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.domain.User;

/**
 * The api classes against the backend stand-in: each answer is computed from what was sent.
 */
public class BackendTest extends AppTestBase {

	@Test
	public void settingPointsRequestsAtTheBackendAndKeepsThePath() throws Exception {
		assertEquals(server.getBaseUrl() + "/ecolife/api/share/getimage?tree=1",
				BaseApi.resolveUrl("http://app.sharehost.example/ecolife/api/share/getimage?tree=1"));
		System.clearProperty("ecolife.server");
		assertEquals(RegisterApi.URL, BaseApi.resolveUrl(RegisterApi.URL));
		System.setProperty("ecolife.server", server.getBaseUrl());
		assertEquals(1, CheckUpdate.excute().version);
	}

	@Test
	public void registrationAndLoginFollowWhatWasSent() throws Exception {
		User user = newUser(null).getUser();
		Register register = new Register();
		register.setEmail(user.getEmail());
		register.setPassword("wrong");
		assertEquals("false", UserLoginApi.excute(register).getSuccess());
		register.setPassword("secret");
		Result login = UserLoginApi.excute(register);
		assertEquals("true", login.getSuccess());
		assertEquals(user.getId(), login.getUser().getId());
		assertNotNull(login.staticdata);

		register.setPassword2("secret");
		register.setFirstname("Again");
		register.setLastname("Taken");
		register.setGender("Female");
		register.setBirthday("1991-1-1");
		register.setWeight("60");
		register.setHeight("160");
		assertEquals("false", RegisterApi.excuteManual(register).getSuccess());
		register.setEmail("other" + System.nanoTime() + "@example.com");
		register.setPassword2("different");
		assertEquals("false", RegisterApi.excuteManual(register).getSuccess());
		register.setPassword2("secret");
		register.setFirstname("");
		assertEquals("false", RegisterApi.excuteManual(register).getSuccess());
	}

	@Test
	public void pointsAddUpInProfileAndRankAndSpendingStopsAtTheBalance() throws Exception {
		User user = newUser(null).getUser();
		Point point = new Point();
		point.setUserId(user.getId());
		point.setEcopoint("100");
		point.setDistance("600");
		point.setTime("1200");
		assertEquals("100", PointApi.excute(point).getProfile().getEcopoint());
		point.setEcopoint("30");
		User profile = PointApi.excute(point).getProfile();
		assertEquals("130", profile.getEcopoint());
		assertEquals("1200", profile.getTotalDistance());
		assertEquals("KM", profile.getDis());
		assertEquals("130", rankOf(user, RankApi.excuteWeekly()).getEcopoint());
		assertEquals("130", rankOf(user, RankApi.excuteAll()).getEcopoint());

		// Item 1 costs 50: two codes, then a refusal
		Result first = UsePointApi.excute(user.getId(), "50", "1");
		Result second = UsePointApi.excute(user.getId(), "50", "1");
		assertEquals("30", second.getProfile().getEcopoint());
		assertNotEquals(first.getRedeemCode(), second.getRedeemCode());
		Result refused = UsePointApi.excute(user.getId(), "50", "1");
		assertEquals("false", refused.getSuccess());
		assertNotNull(refused.getMessage());
	}

	private static Rank rankOf(User user, List<Rank> ranks) {
		for (Rank rank : ranks) {
			if (rank.getUserId().equals(user.getId())) {
				return rank;
			}
		}
		throw new AssertionError("not ranked");
	}
}
