/*
 * Creates Component wrappers around plugin objects produced by a reflected factory instance. Each
 * createComponentByType asks instance for a peer by type, optionally with a tag, then wraps it,
 * loads its methods and initialises it with a context from createComponentContext. Any failure
 * along that chain is logged and yields null. The reflective fields are not assigned in this class
 * and must be set before any create call.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ComponentFactory {
	/**
	 * Receiver for both reflective create methods.
	 */
	Object instance;
	
	String TAG = "ComponentFactory";
	Method createComponentMethod;
	Method createComponentMethodTag;
	Class<?> clazz;
	Class<?> componentContextClazz;
	/**
	 * Invoked with the component, its appId and its activity to build the peer's context object.
	 */
	Constructor componentContextConstructor;

	Component createComponentByType(String type, String appId, 
			NativeComponentView view, Context activity) {
		try {
			Object peer = createComponentMethod.invoke(instance, type);
            
			Component component = new Component(this, peer, appId, view, activity);
			component.loadMethods();			
			component._sys_initComponent();		
			return component;
		} catch (Exception e) {
			Log.e(TAG, "component createComponentByType fail", e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same chain as the other overload, except the peer is requested with both a type and a tag.
	 */
	Component createComponentByType(String type, String tag, String appId, 
			NativeComponentView view, Context activity) {
		try {
			Object peer = createComponentMethodTag.invoke(instance, type, tag);
            
			Component component = new Component(this, peer, appId, view, activity);
			component.loadMethods();			
			component._sys_initComponent();		
			return component;
		} catch (Exception e) {
			Log.e(TAG, "component createComponentByType fail", e);
			e.printStackTrace();
			return null;
		}
	}
	
	Object createComponentContext(Component component) {
		try {
			// A null return here makes _sys_initComponent throw, so the create call returns null.
			Object obj = componentContextConstructor.newInstance( component, component.appId, component.activity );		
			return obj;
		} catch (Exception e) {
			Log.e(TAG, "component createComponentContext fail", e);
			e.printStackTrace();
			return null;
		}		
	}
}
