/*
 * Creates plug-in components by reflection and keeps one loaded ComponentFactory for each pair of
 * factory and context class names in a static map. createComponent builds the key and calls load
 * on the first miss. Only a load that succeeds is stored, so a plug-in that fails is tried again
 * on the next call. load resolves both classes with this class's loader, makes one factory
 * instance, and finds the createComponent methods and the three-parameter context constructor that
 * the ComponentFactory later uses for each peer.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Loads the plug-ins that pages name, once each, into a ComponentFactory. A plug-in is two classes
 * on the client's class path: its factory (a public constructor without arguments,
 * createComponent(String type) and, optionally, createComponent(String type, String tag), each
 * giving a new peer) and its context class (a public constructor of three parameters: the
 * Component, the appid and the Context), whose object the peer gets to call the helper_ methods
 * of its Component.
 */
public class ComponentLoader {
	/**
	 * Keyed by "factoryClass contextClass". The map is static and not synchronized, so its entries
	 * last for the process and are shared by every page and app.
	 */
	private static final HashMap<String, ComponentFactory> factories_ = new HashMap<String, ComponentFactory>();

	/**
	 * @param tag the tag for createComponent(type, tag), or "" for createComponent(type)
	 * @return the new component, or null when the plug-in cannot be loaded or gives none
	 */
	public static Component createComponent(String factoryClass, String contextClass, String type, String tag,
			String appId, NativeComponentView view, Context context) {
		// The space joins both names, so the same factory class used with another context class
		// gets its own entry and its own factory instance.
		String key = factoryClass + " " + contextClass;
		ComponentFactory factory = factories_.get(key);
		if (factory == null) {
			try {
				factory = load(factoryClass, contextClass);
			} catch (Exception e) {
				Log.e("ComponentLoader", "plug-in " + factoryClass + " not loaded", e);
				// Nothing is put in the map on failure, so the next request for this plug-in runs
				// load again.
				return null;
			}
			factories_.put(key, factory);
		}
		// tag must not be null. An empty tag always picks the one-argument form, so a plug-in can
		// never receive "" as a tag.
		return tag.length() > 0 ? factory.createComponentByType(type, tag, appId, view, context)
				: factory.createComponentByType(type, appId, view, context);
	}

	private static ComponentFactory load(String factoryClass, String contextClass) throws Exception {
		ComponentFactory factory = new ComponentFactory();
		ClassLoader loader = ComponentLoader.class.getClassLoader();
		// Passing true initialises the class, so its static initialisers run here, inside the try
		// of createComponent.
		factory.clazz = Class.forName(factoryClass, true, loader);
		factory.instance = factory.clazz.getConstructor().newInstance();
		factory.createComponentMethod = factory.clazz.getMethod("createComponent", String.class);
		try {
			// The field stays null when the plug-in only has createComponent(String).
			factory.createComponentMethodTag = factory.clazz.getMethod("createComponent", String.class, String.class);
		} catch (NoSuchMethodException e) {
			// the plug-in makes its components by type alone
		}
		factory.componentContextClazz = Class.forName(contextClass, true, loader);
		// The parameter types are not compared. If several public constructors take three
		// parameters, the last one in getConstructors order wins, and Java does not fix that
		// order.
		for (Constructor<?> c : factory.componentContextClazz.getConstructors()) {
			if (c.getParameterTypes().length == 3) {
				factory.componentContextConstructor = c;
			}
		}
		if (factory.componentContextConstructor == null) {
			// The message names the expected signature. createComponent catches this, logs it and
			// returns null.
			throw new NoSuchMethodException(contextClass + "(Component, String, Context)");
		}
		return factory;
	}
}
