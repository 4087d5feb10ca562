/*
 * Fills an object's fields by reflection from text made of "name=value;" pairs. For each field the
 * class declares, it looks for the field name followed by "=" and takes the text up to the next
 * ";". It converts that text by the field's type: String, int, float, boolean or GameOutcome.
 * Missing names and empty values leave the field untouched.
 */
package com.dorvinex.yourmove;

import com.dorvinex.yourmove.vo.GameOutcome;

import java.lang.reflect.Field;

public class FieldParser
{
	/**
	 * Populates the String, int, float, boolean and GameOutcome fields declared by the
	 * given object from "name=value;" pairs found in the input.
	 *
	 * @param input the String data to read field values from.
	 * @throws IllegalAccessException
	 */
	public static void populateFields(String input, Object currentResult) throws IllegalAccessException
	{
		// getDeclaredFields returns only fields declared by this class, not inherited ones.
		Field[] fields = currentResult.getClass().getDeclaredFields();
		for(int i=0;i<fields.length;i++) {
			Class<?> type = fields[i].getType();
			// Needed so private fields can be written.
			fields[i].setAccessible(true);
			if (fields[i].getType().equals(String.class)) {
				String fieldName = fields[i].getName() + "=";
				if (input.contains(fieldName)) {
					// For input "id=42; white=Ann;" and field white, the value is "Ann": the text
					// after "white=" up to the next ";".
					String fieldValue = input.substring(input.indexOf(fieldName) + fieldName.length(), input.indexOf(";", input.indexOf(fieldName)));
					if (fieldValue.length() != 0) {
						fields[i].set(currentResult, fieldValue);
					}
				}
			}
			if (type.equals(Integer.TYPE) || type.equals(Integer.class)) {
				String fieldName = fields[i].getName() + "=";
				if (input.contains(fieldName)) {
					String fieldValue = input.substring(input.indexOf(fieldName) + fieldName.length(), input.indexOf(";", input.indexOf(fieldName)));
					// Integer.valueOf throws NumberFormatException on non-numeric text; it
					// propagates to the caller.
					if (fieldValue.length() != 0)
						fields[i].setInt(currentResult, Integer.valueOf(fieldValue));
				}
			}
			if (type.equals(Float.TYPE) || type.equals(Float.class)) {
				String fieldName = fields[i].getName() + "=";
				if (input.contains(fieldName)) {
					String fieldValue = input.substring(input.indexOf(fieldName) + fieldName.length(), input.indexOf(";", input.indexOf(fieldName)));
					if (fieldValue.length() != 0)
						fields[i].setFloat(currentResult, Float.valueOf(fieldValue));
				}
			}
			if (type.equals(Boolean.TYPE) || type.equals(Boolean.class)) {
				String fieldName = fields[i].getName() + "=";
				if (input.contains(fieldName)) {
					String fieldValue = input.substring(input.indexOf(fieldName) + fieldName.length(), input.indexOf(";", input.indexOf(fieldName)));
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text sets false.
					if (fieldValue.length() != 0)
						fields[i].setBoolean(currentResult, Boolean.valueOf(fieldValue));
				}
			}
			if (type.equals(GameOutcome.class)) {
				String fieldName = fields[i].getName() + "=";
				if (input.contains(fieldName)) {
					String fieldValue = input.substring(input.indexOf(fieldName) + fieldName.length(), input.indexOf(";", input.indexOf(fieldName)));
					// The text must equal a GameOutcome constant name exactly, otherwise valueOf
					// throws IllegalArgumentException.
					if (fieldValue.length() != 0)
						fields[i].set(currentResult, GameOutcome.valueOf(fieldValue));
				}
			}
		}
	}
}
