/*
 * Keeps level values and an accumulated play time in static state, checks them for tampering, and
 * records the result as an error code plus detail. LevelUp must run first: it stores four
 * base/limit/cap groups and the context, sums every argument, and sets primed. Until primed is
 * set, toggleCache returns at once, AddValue7 returns false, and AddValue2 returns false once its
 * argument checks pass. AddValue2 and AddValue7 read or rewrite the private cache file through
 * toggleCache. That file hides the play time, the base sum and a hash of both among random ints.
 * AddValue3 scans the hosts file, AddValue9 and AddValue10 match a hashed device id into _z, and
 * the remaining AddValue methods report the stored error.
 */
package com.aldebex.valueadd;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

/**
 * Integrity checks on level values, a hosts file check and a play-time cache file.
 */

public class Extras
{
	/**
	 * Set only by LevelUp; toggleCache, AddValue2 and AddValue7 do nothing meaningful before it is
	 * true.
	 */
	private static boolean primed = false;
	/**
	 * Sticky failure flag: the checks set it, and only LevelUp and AddValue2 clear it.
	 */
	private static boolean failed = false;
	private static String errorCode = "";
	private static String errorDetail = "";
	private static int baseA = 0;
	private static int limitA = 0;
	private static int capA = 0;
	private static int baseB = 0;
	private static int limitB = 0;
	private static int capB = 0;
	private static int baseC = 0;
	private static int limitC = 0;
	private static int capC = 0;
	private static int baseD = 0;
	private static int limitD = 0;
	private static int capD = 0;
	/**
	 * _n1, _n3, _v1 and _v3 fail a check when they are positive and no greater than capA, capB,
	 * capC and capD respectively; zero or negative values are never checked.
	 */
	public static int _n1 = 0;
	public static int _n3 = 0;
	public static int _v1 = 0;
	public static int _v3 = 0;
	private static int levelSum = 0;
	/**
	 * Play time in seconds, advanced from SystemClock uptime by each cache write and replaced by
	 * the stored value on each cache read.
	 */
	public static long _pt = 0;
	private static long playTimeCheck = 0;
	/**
	 * Uptime in seconds at the last write; zero means not yet started, so the first write adds no
	 * time.
	 */
	private static long lastTick = 0;
	private static Context context = null;
	/**
	 * If either flag is set when LevelUp runs, AddValue8 starts a fresh cache instead of requiring
	 * an existing file.
	 */
	public static boolean _fte = false;
	public static boolean _fte2 = false;
	private static boolean firstLoad = true;
	private static String deviceId = "";
	/**
	 * Once true, this stays true: AddValue3 always fails with _17, and each cache write stores the
	 * marker that a later read turns back into true.
	 */
	public static boolean _z = false;

	private static int ceiling = 20000000;

	public static int LevelUp(int aBase1
	, int aLimit1
	, int aCap1
	, int aLoad1
	, int dLoad1
	, int alBase1
	, int alLimit1
	, int alCap1
	, int alLoad1
	, int dlLoad1
	, int vBase1
	, int vLimit1
	, int vCap1
	, int vLoad1
	, int alLoad3
	, int dlLoad3
	, int bBase1
	, int bLimit1
	, int bCap1
	, int aLoad3
	, int dLoad3
	, int clLoad1
	, int clLoad3
	, Context contx)
	{
		baseA = aBase1;
		limitA = aLimit1;
		capA = aCap1;

		baseB = alBase1;
		limitB = alLimit1;
		capB = alCap1;

		baseC = vBase1;
		limitC = vLimit1;
		capC = vCap1;

		baseD = bBase1;
		limitD = bLimit1;
		capD = bCap1;

		context = contx;
		failed = false;
		errorCode = "";
		errorDetail = "";
		// The int sum can wrap for large arguments; AddValue17 compares it with ceiling.
		levelSum = aBase1 + aLimit1 + aCap1 
		+ aLoad1 + dLoad1 + alBase1
		+ alLimit1 + alCap1 + alLoad1 
		+ dlLoad1 + vBase1 + vLimit1
		+ vCap1 + vLoad1 + alLoad3
		+ dlLoad3 + bBase1 + bLimit1
		+ bCap1 + aLoad3 + dLoad3
		+ clLoad1 + clLoad3;

		// Must be set before AddValue8, because toggleCache returns without writing while primed
		// is false.
		primed = true;
		if (_fte || _fte2)
		{
			AddValue8();
		}
		else
		{
			if (baseA + baseB + baseC + baseD == 0)
			{
				_pt = 0;
			}
			File fil = context.getFileStreamPath(filename);
			if (!fil.isFile())
			{
				errorCode = "_01";
				failed = true;
			}
		}

		// Later checks overwrite errorCode, so when several fail only the last code (up to _05) is
		// kept.
		if (_n1 > 0 && _n1 <= aCap1)
		{
			errorCode = "_02";
			errorDetail = Integer.toString(_n1);
			failed = true;
		}
		if (_n3 > 0)
		{
			if (_n3 <= alCap1)
			{
				errorCode = "_03";
				errorDetail = Integer.toString(_n3);
				failed = true;
			}
		}
		if (_v1 > 0 && _v1 <= vCap1)
		{
			errorCode = "_04";
			errorDetail = Integer.toString(_v1);
			failed = true;
		}
		if (_v3 > 0 && _v3 <= bCap1)
		{
			errorCode = "_05";
			errorDetail = Integer.toString(_v3);
			failed = true;
		}

		return levelSum;
	}

	public static int AddValue0(int num)
	{
		int hashC1 = 1451;
		int hashC2 = 457;

		// Remainder binds tighter than XOR, so this is ((1451*num)%457)^451; for num 1, 1451%457
		// is 80 and 80^451 gives 403. Negative num gives a negative remainder.
		return (hashC1 * num) % hashC2 ^ 451;
	}

	/**
	 * Returns true, with code _06, only when num exceeds ceiling.
	 */
	public static boolean AddValue1(int num)
	{
		boolean notOver = false;
		if (num > ceiling)
		{
			notOver = true;
			errorCode = "_06";
			errorDetail = Integer.toString(num);
			failed = true;
		}
		return notOver;
	}

	/**
	 * Returns true when a check fails and false when all pass or LevelUp has not run. num1 must
	 * equal num2, and num3 must equal AddValue0(num1), before the cache is read and the level
	 * groups are checked.
	 */
	public static boolean AddValue2(int num1, int num2, int num3)
	{
		boolean validated = true;
		// Clears the flag left by LevelUp, but not errorCode, so a failed cache read with no code
		// of its own reports any earlier code, or "??" if there is none.
		failed = false;
		if (num1 != num2)
		{
			errorCode = "_07";
			failed = true;
		}
		else if (num3 != AddValue0(num1))
		{
			errorCode = "_08";
			failed = true;
		}
		else if (!primed)
		{
			validated = false;
		}
		else
		{
			toggleCache(false);
			if (failed)
			{
				if ("".equals(errorCode))
				{
					errorCode = "??";
				}
			}
			else
			{
				// Each limit may exceed its base by at most one; base 4 allows limit 5 but not 6.
				if (limitA > baseA + 1)
				{
					errorCode = "_09";
					errorDetail = limitA + "_" + baseA;
					failed = true;
				}
				else if (limitB > baseB + 1)
				{
					errorCode = "_10";
					errorDetail = limitB + "_" + baseB;
					failed = true;
				}
				else if (limitC > baseC + 1)
				{
					errorCode = "_11";
					errorDetail = limitC + "_" + baseC;
					failed = true;
				}
				else if (limitD > baseD + 1)
				{
					errorCode = "_12";
					errorDetail = limitD + "_" + baseD;
					failed = true;
				}
				else if (capA > 745)
				{
					errorCode = "_13";
					errorDetail = Integer.toString(capA);
					failed = true;
				}
				else if (capB > 745)
				{
					errorCode = "_14";
					errorDetail = Integer.toString(capB);
					failed = true;
				}
				else if (capC > 208 * (baseC + 1))
				{
					errorCode = "_15";
					errorDetail = capC + "_" + baseC;
					failed = true;
				}
				else if (capD > 208 * (baseD + 1))
				{
					errorCode = "_16";
					errorDetail = capD + "_" + baseD;
					failed = true;
				}
				else
				{
					validated = false;
				}
			}
		}
		return validated;
	}

	/**
	 * Returns true when _z is set or a hosts line contains either watched text. The comparison
	 * ignores case, and a missing or unreadable hosts file counts as not compromised.
	 */
	public static boolean AddValue3()
	{
		boolean compromised = true;
		if (_z)
		{
			errorCode = "_17"; // Reserved error code
			failed = true;
		}
		else
		{
			compromised = false;
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
				String line;
				while ((line = in.readLine()) != null)
				{
					if (line.toLowerCase(Locale.US).contains("vendor.example"))
					{
						compromised = true;
						errorCode = "_18"; // Reserved error code
						failed = true;
						break;
					}
					else if (line.toLowerCase(Locale.US).contains("203.0.113.10"))
					{
						compromised = true;
						errorCode = "_19"; // Reserved error code
						failed = true;
						break;
					}
				}
				in.close();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		return compromised;
	}

	private static long playTimeHash(int myHash)
	{
		int hashC1 = 451;
		int hashC2 = 457;

		// Computed in long: with _pt 0 and myHash 1, 451%457 is 451 and 451^1451 gives 1128. The
		// result depends on _pt, so a read must restore _pt before comparing.
		return ((_pt + myHash) * hashC1) % hashC2 ^ 1451;
	}

	/**
	 * Reversing the bits is its own inverse, so scramble(false, scramble(true, x)) returns x. This
	 * holds even when x+1 wraps at Integer.MAX_VALUE, because the -1 wraps it back.
	 */
	private static int scramble(boolean generate, int num)
	{
		final int myxor = 12356789;
		if (generate)
		{
			return Integer.reverse(num + 1) ^ myxor;
		}
		else
		{
			return Integer.reverse(num ^ myxor) - 1;
		}
	}

	private static long scramble(boolean generate, long num)
	{
		final int myxor = 12356789;
		if (generate)
		{
			return Long.reverse(num + 1) ^ myxor;
		}
		else
		{
			// The positive int mask widens to the same long value in both directions, so the long
			// round trip also restores the input.
			return Long.reverse(num ^ (long) myxor) - 1;
		}
	}

	/**
	 * Returns true when a failure is already recorded or a new one is found, and false when not
	 * primed or the check passes. On success it first rewrites the cache, adding the elapsed play
	 * time.
	 */
	public static boolean AddValue7()
	{
		boolean ret = true;
		boolean okay = true;
		if (!failed)
		{
			if (!primed)
			{
				ret = false;
			}
			else
			{
				if (context != null)
				{
					File fil = context.getFileStreamPath(filename);
					if (!fil.isFile())
					{
						errorCode = "_20"; // Reserved error code
						failed = true;
						okay = false;
					}
				}
				if (okay)
				{
					toggleCache(true);
					if (!failed)
					{
						// Below a sum of 100 there is too little to compare against; do nothing
						if (baseA + baseB + baseC + baseD >= 100)
						{
							// Integer division requires about ten seconds of play per base unit: a
							// base sum of 100 with _pt 900 gives 9 and fails with _21.
							if (_pt / (baseA + baseB + baseC + baseD) < 10)
							{
								errorCode = "_21"; // Reserved error code
								errorDetail = _pt + "__" + baseA + "_" + baseB + "_" + baseC + "_" + baseD;
								failed = true;
							}
							else
							{
								ret = false;
							}
						}
						else
						{
							ret = false;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Needs context set and primed true, which LevelUp provides before calling it. Seeds play time
	 * at 60 seconds per base unit, so a base sum of 10 gives 600.
	 */
	public static void AddValue8()
	{
		_fte2 = false;
		File fil = context.getFileStreamPath(filename);
		// A set _fte with an existing cache file is treated as a failure; in every case _fte ends
		// false.
		if (!_fte || !fil.isFile())
		{
			_fte = false;
			_pt = 60 * (baseA + baseB + baseC + baseD);
			toggleCache(true);
		}
		else
		{
			_fte = false;
			errorCode = "_22"; // Reserved error code
			failed = true;
		}
	}

	private static final int ceilingPlayTime = 20000000;
	private static String filename = "cache.db";

	private static boolean toggling = false;

	public static void toggleCache(boolean write)
	{
		// The toggling flag blocks re-entry, so a nested call while a read or write is in progress
		// returns without effect.
		if (context == null || !primed || toggling)
		{
			return;
		}
		toggling = true;
		if (write)
		{
			try
			{
				Random ran = new Random();
				if (lastTick == 0)
				{
					lastTick = SystemClock.uptimeMillis() / 1000L;
				}
				_pt += SystemClock.uptimeMillis() / 1000L - lastTick;
				lastTick = SystemClock.uptimeMillis() / 1000L;
				// Out-of-range time is recorded as _23 and restarted from zero, and the zero is
				// what gets written.
				if (_pt > ceilingPlayTime || _pt < 0)
				{
					errorCode = "_23"; // Reserved Error Code
					errorDetail = Long.toString(_pt);
					failed = true;
					_pt = 0;
				}

				int baseSum = baseA + baseB + baseC + baseD;
				playTimeCheck = playTimeHash(baseSum);

				DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));

				// The write and read offsets must stay in step: 43 ints, the long time, 50 ints
				// ending in the base sum, 47 ints, the long hash, 35 ints ending in the marker,
				// then 6 ints, 740 bytes in all.
				out.writeInt(scramble(true, 990099401));
				out.writeInt(scramble(true, -885679315));
				out.writeInt(scramble(true, 730297333));
				out.writeInt(scramble(true, -1375913683));
				for (int a = 0; a < 19; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 19; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeLong(scramble(true, _pt));
				for (int a = 0; a < 18; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 30; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(scramble(true, baseSum));
				for (int a = 0; a < 12; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 10; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 23; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeLong(scramble(true, playTimeCheck));
				for (int a = 0; a < 15; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 12; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.writeInt(0);
				for (int a = 0; a < 5; a++)
				{
					out.writeInt(ran.nextInt());
				}
				// Only the marker slot carries _z; otherwise a random int fills it, which matches
				// the marker by chance about once in 2^32 writes.
				if (_z)
				{
					out.writeInt(0xfeceface);
				}
				else
				{
					out.writeInt(ran.nextInt());
				}
				for (int a = 0; a < 6; a++)
				{
					out.writeInt(ran.nextInt());
				}
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			DataInputStream in = null;
			try
			{
				if (lastTick == 0)
				{
					lastTick = SystemClock.uptimeMillis() / 1000L;
				}

				in = new DataInputStream(context.openFileInput(filename));
				int test = 0;
				int temp = 0;
				// The four header ints are skipped without being compared.
				for (int a = 0; a < 4; a++)
				{
					in.readInt();
				}
				for (int a = 0; a < 39; a++)
				{
					in.readInt();
				}
				_pt = in.readLong();
				for (int a = 0; a < 50; a++)
				{
					// Only the last of these 50 reads is kept, which is the stored base sum.
					temp = in.readInt();
				}
				for (int a = 0; a < 47; a++)
				{
					in.readInt();
				}
				playTimeCheck = in.readLong();
				for (int a = 0; a < 35; a++)
				{
					// As above, only the 35th int counts, the marker slot.
					test = in.readInt();
				}
				if (!_z && test == 0xfeceface)
				{
					// Found id marker in the cache file, so set to match.
					_z = true;
				}
				for (int a = 0; a < 6; a++)
				{
					in.readInt();
				}
				in.close();

				temp = scramble(false, temp);
				_pt = scramble(false, _pt);
				playTimeCheck = scramble(false, playTimeCheck);
				// The stored base sum is compared only on the first read in the process, while the
				// hash is checked on every read.
				if (firstLoad)
				{
					firstLoad = false;
					if (temp != baseA + baseB + baseC + baseD)
					{
						errorCode = "_24"; // Reserved error code
						errorDetail = temp + "__" + baseA + "_" + baseB + "_" + baseC + "_" + baseD;
						failed = true;
						_pt = 0;
					}
				}

				if (playTimeCheck != playTimeHash(temp))
				{
					errorCode = "_25"; // Reserved error code
					failed = true;
					_pt = 0;
				}

			}
			catch (Exception e)
			{
				// A missing, short or unreadable cache file fails the check as a wrong one does.
				e.printStackTrace();
				failed = true;
				_pt = 0;
				try
				{
					if (in != null)
					{
						in.close();
					}
				}
				catch (Exception e2)
				{
					// Ignore
				}
			}
		}

		toggling = false;
	}

	/**
	 * Caches its result, so only the first call that finds deviceId empty does any work. Without a
	 * context the fixed default is returned unhashed; with one, the telephony id, or the default
	 * if obtaining it throws, is hashed.
	 */
	public static String AddValue9()
	{
		String ret;

		if (deviceId == null || "".equals(deviceId))
		{
			String idDevice = "8675309";
			deviceId = idDevice;
			if (context != null)
			{
				try
				{
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					idDevice = telephonyManager.getDeviceId();
					if (idDevice == null)
					{
						// deviceId keeps the unhashed default here, so later calls return it
						// without retrying.
						return deviceId;
					}
					deviceId = idDevice;
				}
				catch (NullPointerException e)
				{
					// Ignore NullPointerException
				}
				catch (Exception | Error e)
				{
					// Ignore all other exceptions and errors
				}
				if (!"".equals(idDevice))
				{
					try
					{
						MessageDigest mdSHA256 = MessageDigest.getInstance("SHA-256");
						byte[] sha256Hash = mdSHA256.digest(deviceId.getBytes("UTF-8"));
						BigInteger bigInt = new BigInteger(1, sha256Hash);
						// BigInteger drops leading zero digits, so the hex string may be shorter
						// than 64 characters.
						deviceId = bigInt.toString(16);
					}
					catch (NoSuchAlgorithmException e)
					{
						// Ignore
					}
					catch (UnsupportedEncodingException e)
					{
						// Ignore
					}
					catch (Exception | Error e)
					{
						// Ignore all other exceptions and errors
					}
				}
			}
			ret = deviceId;
		}
		else
		{
			ret = deviceId;
		}
		return ret;

	}

	/**
	 * A null argument keeps the earlier context. Because the id is cached, the context matters
	 * only until an id has been computed.
	 */
	public static String AddValue9(Context contx)
	{
		if (contx != null)
		{
			context = contx;
		}
		return AddValue9();
	}

	/**
	 * Only an empty string skips the comparison. A null argument throws inside the try and is
	 * ignored, leaving _z unchanged, and a true _z is never cleared here.
	 */
	public static boolean AddValue10(String deviceid)
	{
		if (!"".equals(deviceid))
		{
			try
			{
				if (!_z)
				{
					_z = deviceid.equals(AddValue9());
				}
			}
			catch (Exception | Error e)
			{
				// Ignore all exceptions and errors
			}
		}
		return _z;
	}

	public static String AddValue11()
	{
		return errorCode;
	}

	/**
	 * Returns true, with code _27, when the two values differ by more than 100.
	 */
	public static boolean AddValue12(int num1, int num2)
	{
		boolean ret = true;
		int maxDiff = 100;
		if (Math.abs(num1 - num2) > maxDiff)
		{
			errorCode = "_27"; // Reserved error code
			errorDetail = num1 + "_" + num2;
			failed = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	public static String AddValue13()
	{
		// Adds a "__" separator only when a detail exists, so callers can append the result
		// directly to the code.
		return "".equals(errorDetail) ? "" : "__" + errorDetail;
	}

	public static boolean AddValue14()
	{
		return false;
	}

	/**
	 * Returns true when the stored code is _07, _08, _13, _14 or _27.
	 */
	public static boolean AddValue15()
	{
		return ("_07".equals(errorCode) || "_08".equals(errorCode) || "_13".equals(errorCode) || "_14".equals(errorCode) || "_27".equals(errorCode));
	}

	public static boolean AddValue16()
	{
		// Lists _01 to _20 plus _24 and _25; _21, _22, _23, _27 and "??" are not included.
		return ("_01".equals(errorCode) || "_02".equals(errorCode) || "_03".equals(errorCode) || "_04".equals(errorCode) || "_05".equals(errorCode)
				|| "_06".equals(errorCode) || "_07".equals(errorCode) || "_08".equals(errorCode) || "_09".equals(errorCode) || "_10".equals(errorCode)
				|| "_11".equals(errorCode) || "_12".equals(errorCode) || "_13".equals(errorCode) || "_14".equals(errorCode) || "_15".equals(errorCode)
				|| "_16".equals(errorCode) || "_17".equals(errorCode) || "_18".equals(errorCode) || "_19".equals(errorCode) || "_20".equals(errorCode) || "_24"
				.equals(errorCode) || "_25".equals(errorCode));

	}

	/**
	 * Repeats the LevelUp cap checks against the stored caps and adds the levelSum ceiling test,
	 * without changing errorCode or failed.
	 */
	public static boolean AddValue17()
	{
		boolean exceed = false;
		if (_n1 > 0 && _n1 <= capA)
		{
			exceed = true;
		}
		if (_n3 > 0 && _n3 <= capB)
		{
			exceed = true;
		}
		if (_v1 > 0 && _v1 <= capC)
		{
			exceed = true;
		}
		if (_v3 > 0 && _v3 <= capD)
		{
			exceed = true;
		}
		if (levelSum > ceiling)
		{
			exceed = true;
		}
		return exceed;
	}
}
