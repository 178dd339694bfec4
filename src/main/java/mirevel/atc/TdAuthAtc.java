/*
 * Collects authorization reasons during a transaction and packs them into a fixed-width
 * authorization message, unless the transaction type sends the check to the host instead.
 * AddAuthReason appends entries to a list kept in the message temp area under #AUTHTABLE.
 * CheckLocalAuth reads that list later, so reasons must be added before it runs.
 */
package mirevel.atc;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import mirevel.annotations.Optional;
import mirevel.engine.AppEngine;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;

public class TdAuthAtc {
	private static final String authKey = "#AUTHTABLE";
	private static final String AUTH_TXNCOD = null;

	private static void setAuthInfo(String[] inf) {
		@SuppressWarnings("unchecked")
		List<String[]> auths = (List<String[]>) Msg.getTmp(authKey);
		if (auths == null) {
			auths = new ArrayList<String[]>();
			Msg.setTmp(authKey, auths);
		}
		auths.add(inf);
	}

	private static List<String[]> getAuthInfo() {
		@SuppressWarnings("unchecked")
		List<String[]> auths = (List<String[]>) Msg.getTmp(authKey);
		return auths;
	}

	@Named("AddAuthReason")
	public static int AddAuthReason(
			@Named("AthCod") final String AthCod,
			@Named("AthMsg") final String AthMsg,
			@Named("AthDat") @Optional final String AthDat) {
		String[] inf = new String[3];
		inf[0] = AthCod;
		inf[1] = AthMsg;
		inf[2] = AthDat;
		setAuthInfo(inf);
		return 0;
	}

	@Named("CheckLocalAuth")
	public static int CheckLocalAuth(@Named("code") final String code,
			@Named("app") @Optional final String app,
			@Named("channel") final String channel, AppEngine appEngine)
			throws Exception {
		String tiaTyp = Etf.getChildValue("TIATyp");
		if (tiaTyp == null || tiaTyp.equals("")) {
			Log.error("CheckLocalAuth: TIATyp交易类型无定义");
			return -1;
		}

		// Types starting with A run the host channel instead; a null code falls back to
		// AUTH_TXNCOD, which is null.
		if (tiaTyp.startsWith("A")) {
			return CallHost.CallHostAcc((code == null) ? AUTH_TXNCOD : code,
					app, channel, appEngine);
		}

		List<String[]> auths = getAuthInfo();
		if (auths == null || auths.isEmpty()) {
			Log.error("CheckLocalAuth: 无授权定义");
			return -1;
		}

		StringBuffer tmpbuf = new StringBuffer();
		for (String[] inf : auths) {
			tmpbuf.append(authString(inf));
		}

		Etf.setChildValue("MsgTyp", "A");
		String pack = tmpbuf.toString();
		if (Log.isDebugEnabled())
			Log.debug("授权包：" + pack);
		Etf.setChildValue("BillText", pack);
		// RspCod gets the highest levels found, and -9 is returned after the package is stored in
		// BillText.
		Etf.setChildValue("RspCod", getAuthTableMaxLvl(auths));
		return -9;
	}

	/**
	 * The first two characters of each code are read as digits and ordered high, then low. The
	 * largest high and the largest low are kept, so codes "12" and "30" give 2/1 and 3/0, which
	 * yields "000031". A code shorter than two characters throws.
	 */
	private static String getAuthTableMaxLvl(List<String[]> auths) {
		int k = 0;
		int c2 = 0;
		int c1 = 0;
		int max2 = 0;
		int max1 = 0;
		for (String[] inf : auths) {
			c1 = inf[0].charAt(0) - 0x30;
			c2 = inf[0].charAt(1) - 0x30;
			if (c2 > c1) {
				k = c2;
				c2 = c1;
				c1 = k;
			}
			if (c1 > max1)
				max1 = c1;
			if (c2 > max2)
				max2 = c2;
		}
		return String.format("0000%d%d", max1, max2);
	}

	/**
	 * A record is 81 characters when the data fits: length 0081, SCD01, the message cut or padded
	 * to 6, the code cut or padded to 2, then 0060, then the data padded to 60 but not cut. A null
	 * data entry is replaced by an empty string in the stored array itself.
	 */
	public static String authString(String[] inf) {
		if (inf[2] == null)
			inf[2] = "";
		int tlen = 27 + 36 + 18;
		return String.format("%04dSCD01%-6.6s%-2.2s%04d%-60s", tlen, inf[1],
				inf[0], 60, inf[2]);
	}
}
