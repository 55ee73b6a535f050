/*
 * Flattens an object's readable properties into a LinkedHashMap keyed by dotted property paths,
 * such as "address.city". Each value is read with a cglib BulkBean built from ClassAnalysis
 * arrays. The code then descends into any value whose class has accessor properties. The stack
 * holds the current path, and the identity map holds the objects currently being walked.
 */
package com.fensavik.designer.util;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import net.sf.cglib.beans.BulkBean;

public class ObjAnalysis{
	private Map map = new LinkedHashMap();
	private String propName="";
	/**
	 * Holds the property names from the root to the current property.
	 */
	private Stack stack = new Stack();
	/**
	 * Uses identity, not equals, to record which objects are on the current path.
	 */
	private Map visiting = new IdentityHashMap();
	
	public ObjAnalysis(Object obj ,Class clazz) {
		ClassAnalysis classAnalysis = new ClassAnalysis(clazz);
		this.convertObjToMap(obj, classAnalysis);
	}
	
	private String getPropName(Stack stack){
		// Java's Stack iterates from bottom to top, so pushes of "a" then "b" give "a.b".
		String propName = "";
		Iterator itr = stack.iterator();
		int i = 0 ;
		while(itr.hasNext()){
			if(i==0){
				propName = itr.next().toString();
			}else{
				propName = propName + "." + itr.next().toString();
			}
			i++;
		}
		return propName;
	}
	
	public Map getObjPropertyMap(){
		return this.map;
	}
	
	private void convertObjToMap(Object obj ,ClassAnalysis classAnalysis){
		
		String[] propertyNames = classAnalysis.getPropertyNames();
		String[] getters = classAnalysis.getGetterNames();
		String[] setters = classAnalysis.getSetterNames();
		Class[] types = classAnalysis.getPropTypes();
		// getPropertyValues returns values in the same order as propertyNames, so values[i]
		// belongs to name i.
		BulkBean bulkbean = BulkBean.create(classAnalysis.getAnalysisClass(),getters,setters,types);
		Object[] objPropertyValues = bulkbean.getPropertyValues(obj);
		this.visiting.put(obj, obj);
		
		for (int i = 0; i < propertyNames.length; i++) {
			this.stack.push(propertyNames[i]);
	    	this.propName = getPropName(stack);
	    	this.map.put(propName, objPropertyValues[i]);
	    	
	    	if(objPropertyValues[i]!=null){
	    		// Recurses into any non-null value whose class has properties with accessors. An
	    		// object already on the current path is put in the map but not entered again, so a
	    		// cycle between objects ends there.
	    		ClassAnalysis valueAnalysis = new ClassAnalysis(objPropertyValues[i].getClass());
	    		if(valueAnalysis.getPropertyNames()!=null&&valueAnalysis.getPropertyNames().length>0&&!this.visiting.containsKey(objPropertyValues[i])){
	    			this.convertObjToMap(objPropertyValues[i], valueAnalysis);
				}
	    		
				
			}else{
				this.map.put(propName , null);
			}
	    	// Popping restores the parent path before the next sibling property.
	    	stack.pop();
		}
		// The object is removed on exit, so the same object can still be expanded again when it is
		// reached by a different path.
		this.visiting.remove(obj);
		
		
		
	}
}
