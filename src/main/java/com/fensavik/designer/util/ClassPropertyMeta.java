/*
 * Groups, for one property of a class, its reflected field, the Hibernate getter and setter that
 * read and write it, and its type, so a caller can look these up once and reuse them.
 */
package com.fensavik.designer.util;

import java.lang.reflect.Field;

import net.sf.hibernate.property.Getter;
import net.sf.hibernate.property.Setter;

/**
 * 类属性的元数据: 属性字段、getter、setter及属性类型
 */
public class ClassPropertyMeta {

	private Field property;
	private Getter getter;
	private Setter setter;
	/**
	 * Set on its own, apart from property, so it holds whatever the caller stores.
	 */
	private Class propType;

	public Field getProperty() {
		return property;
	}

	public void setProperty(Field property) {
		this.property = property;
	}

	public Getter getGetter() {
		return getter;
	}

	public void setGetter(Getter getter) {
		this.getter = getter;
	}

	public Setter getSetter() {
		return setter;
	}

	public void setSetter(Setter setter) {
		this.setter = setter;
	}

	public Class getPropType() {
		return propType;
	}

	public void setPropType(Class propType) {
		this.propType = propType;
	}

}
