package com.elmetia.view.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.elmetia.open.ElmeTia;

import java.lang.reflect.Constructor;

/**
 * Single shared factory, created lazily; the synchronized getter keeps concurrent first calls from
 * creating two instances.
 */
public class LayoutFactory implements LayoutInflater.Factory {
	private static LayoutFactory instance;

	public static synchronized LayoutFactory getInstance() {
		if (instance == null) {
			instance = new LayoutFactory();
		}

		return instance;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Only view names under "com.elmetia." are built here. Returning null for every other name
		// lets the inflater create the view itself.
		if (name.startsWith("com.elmetia.")) {
			Class<?> clazz = null;
			try {
				clazz = Class.forName(name);
			} catch (Exception e) {

			}

			// Fall back to the ElmeTia class loader for classes not visible here
			if (clazz == null) {
				try {
					clazz = ElmeTia.ktClassLoader().loadClass(name);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			// The class must have a public (Context, AttributeSet) constructor. If it does not, or
			// construction throws, this returns null.
			try {
				Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);

				return (View) constructor.newInstance(context, attrs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
