/*
 * Collects the fields of a class and its superclasses, superclass fields first. It keeps only
 * those for which Hibernate's BasicPropertyAccessor finds both a getter and a setter. The results
 * are then copied into parallel arrays of names, accessors, method names and types, where index i
 * refers to the same property in every array. ObjAnalysis uses these arrays to build a cglib
 * BulkBean.
 */
package com.fensavik.designer.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.PropertyNotFoundException;
import net.sf.hibernate.property.BasicPropertyAccessor;
import net.sf.hibernate.property.Getter;
import net.sf.hibernate.property.Setter;

public class ClassAnalysis {

	private Class analysisClass ;
	/**
	 * Holds the Field objects in the order getPropertys adds them, deepest superclass first.
	 */
	private List propertys = new ArrayList();
	/**
	 * Holds only the properties that have both a getter and a setter, so it can be shorter than
	 * propertys.
	 */
	private List propMetaList = new ArrayList();
	
	private String[] getterNames ;
	private String[] setterNames ;
	private Getter[] getters ;
	private Setter[] setters ;
	private Class[] propTypes ;
	private String[] propertyNames ;
	
	
	
	public ClassAnalysis(Class clazz){
		this.analysisClass = clazz;
		getPropertys(analysisClass);
		Iterator itr = propertys.iterator();
	    BasicPropertyAccessor propertyAccessor = new BasicPropertyAccessor();
		while(itr.hasNext()){
			Field field = (Field)itr.next();
			ClassPropertyMeta propertyMeta = new ClassPropertyMeta();
			try{
				String propertyName = field.getName();
				
				propertyMeta.setProperty(field);
				// A missing getter or setter throws PropertyNotFoundException, and the catch below
				// drops that field from propMetaList.
				propertyMeta.setGetter(propertyAccessor.getGetter(clazz, propertyName));
				propertyMeta.setSetter(propertyAccessor.getSetter(clazz, propertyName));
				propertyMeta.setPropType(propertyMeta.getGetter().getReturnType());
				propMetaList.add(propertyMeta);
			}catch(PropertyNotFoundException e){
				// 没有getter/setter的属性直接跳过
			}
			
		}
		this.convertToAry();
	}
	
	/**
     * 得到评估对象所有的属性，包含父类属性
     * @param clazz
     */
	private void getPropertys(Class clazz){
		// The recursion stops at Object or at a null superclass, then adds fields on the way back,
		// so parent fields come before child fields.
		if(clazz!=null&&clazz!=Object.class){
			Class curClass = clazz.getSuperclass();
			getPropertys(curClass);
			Field[] fields = clazz.getDeclaredFields();
			for(int i=0;i<fields.length;i++){
				propertys.add(fields[i]);
			}
		}
	}
	
	private void convertToAry(){
		int propertyCount = propMetaList.size();
		// All six arrays share propMetaList's size and its order.
		getters = new Getter[propertyCount];
		getterNames = new String[propertyCount];
		setterNames = new String[propertyCount];
		setters = new Setter[propertyCount];
		propTypes = new Class[propertyCount];
		propertyNames = new String[propertyCount];
		Iterator itr = propMetaList.iterator();
		int i=0;
		while(itr.hasNext()){
			ClassPropertyMeta propertyMeta = (ClassPropertyMeta)itr.next();
			if(propertyMeta!=null){
				String propertyName = propertyMeta.getProperty().getName();
				propertyNames[i] = propertyName;
				getters[i] = propertyMeta.getGetter();
				setters[i] = propertyMeta.getSetter();
				// The type comes from the getter's return type, not from the field's declared
				// type.
				propTypes[i] = getters[i].getReturnType();
				getterNames[i] = getters[i].getMethodName();
				setterNames[i] = setters[i].getMethodName();
				i++;
			}
		}
		
	}

	public Getter[] getGetters() {
		return getters;
	}


	public Setter[] getSetters() {
		return setters;
	}


	public Class[] getPropTypes() {
		return propTypes;
	}


	public String[] getPropertyNames() {
		return propertyNames;
	}
	public String[] getGetterNames() {
		return getterNames;
	}

	public String[] getSetterNames() {
		return setterNames;
	}

	public static void main(String[] args) {
	}


	public Class getAnalysisClass() {
		return analysisClass;
	}

	

}
