/*
 * One vaccine table row whose setters return this, so a row can be built in one chained
 * expression, such as new VaccineTableBean().setId(1).setMonth(2).setName(name).
 */
package com.wellarix.thermometer.entity.net;

public class VaccineTableBean {
	private int id;
	private int month;//月龄
	private String dosage;//剂量
	private String name;//接种疾病
	private String number;//疫苗号
	private String nurse;//接种禁忌
	/**
	 * Not checked here; any int is stored, including values outside one to five.
	 */
	private int itemType;//1、2、3、4、5

	public int getId() {
		return id;
	}

	/**
	 * Returns this so further setters can follow on the same row.
	 */
	public VaccineTableBean setId(int id) {
		this.id = id;
		return this;
	}

	public int getMonth() {
		return month;
	}

	public VaccineTableBean setMonth(int month) {
		this.month = month;
		return this;
	}

	public String getDosage() {
		return dosage;
	}

	public VaccineTableBean setDosage(String dosage) {
		this.dosage = dosage;
		return this;
	}

	public String getName() {
		return name;
	}

	public VaccineTableBean setName(String name) {
		this.name = name;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public VaccineTableBean setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getNurse() {
		return nurse;
	}

	public VaccineTableBean setNurse(String nurse) {
		this.nurse = nurse;
		return this;
	}

	public int getItemType() {
		return itemType;
	}

	public VaccineTableBean setItemType(int itemType) {
		this.itemType = itemType;
		return this;
	}

}
