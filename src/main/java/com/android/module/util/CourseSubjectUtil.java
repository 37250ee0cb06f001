/*
 * Enumerations for where a question is shown and for question types, each type carrying a numeric
 * code and a Chinese display name.
 */
package com.android.module.util;

public class CourseSubjectUtil {

	public enum SubjectShowTime {
		Test, TestInError, TestInCollect, TestInWriteNote, RedoError, View
	}

	// The question types 0-5; All is last and is not a question type.
	public enum SubjectType {
		SingleChoice(0, "单选题"),
		MultiChoice(1, "多选题"),
		Judge(2, "判断题"),
		Blank(3, "填空题"),
		ShortAnswer(4, "简答题"),
		CaseAnalysis(5, "案例分析题"),
		All(6, "全部");

		private final int value;
		private final String name;

		private SubjectType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * Linear search of the display name by code; an unknown code such as 7 gives an empty
		 * string, and 6 gives the name of All.
		 */
		public static String getName(int value) {
			for (SubjectType type : values()) {
				if (type.value == value)
					return type.name;
			}
			return "";
		}
	}
}
