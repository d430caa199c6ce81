/*
 * Copies a dex payload out of the raw resource "elmetia" into app storage, loads it with a
 * DexClassLoader, and looks up the bridge class from it. The stream starts with a version string;
 * the payload is rewritten only when that version differs from the one saved in SharedPreferences,
 * or when the cached file cannot be loaded. Two reflection helpers call a declared method or read
 * a public field, returning null on any failure. Tasks given to dispatch depend on the static
 * mode: they are queued while it is 0 until flushPending runs them, or run at once with a fixed
 * flag.
 */
package com.elmetia.dex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class DexLoader {

	/**
	 * The flag passed to run is chosen by mode in dispatch; flushPending always passes true.
	 */
	public static interface DexTask {
		public Object run(boolean success);
	}

	/**
	 * Queue of tasks held while mode is 0; it is only changed under the class lock, in dispatch
	 * and flushPending.
	 */
	static Vector<DexTask> pending = new Vector<DexLoader.DexTask>();

	static int mode = 0; // 0: queue tasks, 1: run with true, 2: run with false

	/**
	 * getDeclaredMethod sees only methods declared on the runtime class of target, not inherited
	 * ones, and no setAccessible call is made. Every failure returns null, so null cannot be told
	 * apart from a method that returned null or void.
	 */
	public static synchronized Object invokeMethod(Object target, String methodName, Class<?>[] argTypes, Object... params) {
		if (target == null)
			return null;

		Class<?> targetClazz = target.getClass();

		Method method = null;
		try {
			method = targetClazz.getDeclaredMethod(methodName, argTypes);
		} catch (Exception e) {
			return null;
		}

		try {
			return method.invoke(target, params);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * getField finds public fields, including inherited ones. Unlike invokeMethod, a null target
	 * is not checked and throws a NullPointerException.
	 */
	public static Object getFieldValue(Object target, String filedName) {
		Class<?> targetClazz = target.getClass();

		Field field = null;
		try {
			field = targetClazz.getField(filedName);
		} catch (Exception e) {
			return null;
		}

		try {
			return field.get(target);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns {class loader, bridge class}, or null if the raw resource cannot be opened or read.
	 * The class slot is null when "com.elmetia.bridge.ElmeTia" cannot be loaded from the dex.
	 */
	public static Object[] loadDex(Context ctx) {
		String dexDir = ctx.getFilesDir() + "/elmetia-dex/dex/";
		File dexFolder = new File(dexDir);
		if (!dexFolder.exists())
			dexFolder.mkdirs();
		String outDir = ctx.getFilesDir() + "/elmetia-dex/output/";
		String dexPath = dexDir + "elmetia.dex";

		boolean needLoad = false;
		DexClassLoader cl = null;
		String ver;
		String newVer;
		try {
			// getIdentifier gives 0 when no such raw resource exists; openRawResource then throws,
			// and the method returns null.
			int dexResId = ctx.getResources().getIdentifier("elmetia", "raw", ctx.getPackageName());
			InputStream inputStream = ctx.getResources().openRawResource(dexResId);
			DataInputStream reader = new DataInputStream(inputStream);

			SharedPreferences sp = ctx.getSharedPreferences("elmetia", 0);
			ver = sp.getString("kt_dex_version", null);
			// readUTF reads a two-byte length followed by that many bytes of modified UTF-8,
			// leaving the stream just after the version.
			newVer = reader.readUTF();

			// 不同版本重复写文件
			boolean isSame = newVer.equals(ver);
			// With an unchanged version the file written by an earlier call is reused; if that
			// loader cannot be built, the file is written again.
			if (isSame) {
				try {
					cl = new DexClassLoader(new File(dexPath).getAbsolutePath(), new File(outDir).getAbsolutePath(), null, ctx.getClass().getClassLoader());
				} catch (Exception e) {
					needLoad = true;
				}
			} else
				needLoad = true;

			if (needLoad) {// 解密dex
				// Skips as many bytes as "elmetia" encodes to (7) after the version string, before
				// the payload starts.
				int length = "elmetia".getBytes().length;
				while (length-- > 0)
					reader.readByte();
				// DataInputStream does no buffering of its own, so reading inputStream directly
				// continues right after the skipped bytes. Each byte is inverted with XOR 0xFF, so
				// 0x3C is written as 0xC3.
				FileOutputStream fout = new FileOutputStream(dexPath);
				byte[] buf = new byte[1024 * 100];
				int l = 0;
				while ((l = inputStream.read(buf)) > 0) {
					for (int i = 0; i < l; i++)
						buf[i] = (byte) (buf[i] ^ 0xFF);
					fout.write(buf, 0, l);
				}
				fout.flush();
				fout.close();
			}
			inputStream.close();
		} catch (Exception e) {
			return null;
		}

		// A null loader here means the file was just written, so the optimized-output folder is
		// created before loading.
		if (cl == null) {
			File outFolder = new File(outDir);
			if (!outFolder.exists())
				outFolder.mkdirs();

			cl = new DexClassLoader(new File(dexPath).getAbsolutePath(), new File(outDir).getAbsolutePath(), null, ctx.getClass().getClassLoader());
		}

		Class<?> dexClazz = null;

		try {
			dexClazz = cl.loadClass("com.elmetia.bridge.ElmeTia");

			// The new version is saved only after the bridge class loads, so a failed load leaves
			// the old version in place and forces a rewrite on the next call.
			if (dexClazz != null && newVer != null && !newVer.equals(ver)) {
				SharedPreferences sp = ctx.getSharedPreferences("elmetia", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("kt_dex_version", newVer);
				editor.commit();
			}
		} catch (Exception e) {
		}

		return new Object[] { cl, dexClazz };
	}

	/**
	 * Modes 1 and 2 run the task at once and return its result. Mode 0 queues it and returns null;
	 * any other mode drops it and returns null.
	 */
	public static synchronized Object dispatch(DexTask task) {
		if (mode == 1)
			return task.run(true);
		else if (mode == 2)
			return task.run(false);

		if (mode == 0)
			pending.add(task);

		return null;
	}

	public static synchronized Context wrapContext(Context ctx) {
		return ctx;
	}

	/**
	 * Synchronized like dispatch, so no task is queued while the queue is run. It runs every queued
	 * task with true whatever the current mode, then empties the queue.
	 */
	public static synchronized void flushPending() {
		for (DexTask task : pending)
			task.run(true);
		pending.clear();
	}

	/**
	 * Not synchronized. Switching to 1 or 2 does not run tasks already queued; flushPending must
	 * be called for those.
	 */
	public static void setMode(int setting) {
		DexLoader.mode = setting;
	}
}
