package com.alvivia.edu345.os.emun;

/**
 * Codes shared with the server. getName() is the text sent/stored; where a field is also read as
 * a number, getName() is the decimal text of getValue().
 */
public class DataTypeEnum {

	/** userIsAdmin */
	public enum AdminIdentity {
		YES("1");

		private final String name;

		AdminIdentity(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** yes/no flags of the server (accepted, favourite, online) */
	public enum EduStatus {
		YES(1), NO(0);

		private final int value;

		EduStatus(int value) {
			this.value = value;
		}

		public String getName() {
			return String.valueOf(value);
		}

		public int getValue() {
			return value;
		}
	}

	/** userType: role of a user */
	public enum Identity {
		TEACHER("teacher"), PARENT("parent"), EXPERT("expert");

		private final String name;

		Identity(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** "type" of the article list */
	public enum ArticleSearchType {
		ALL("all"), EXPERT("expert"), MINE("mine"), DRAFT("draft"), MYEXAM("myexam"), OTHER("other");

		private final String name;

		ArticleSearchType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** Article.itemSta */
	public enum ArticleOpenStatus {
		OPEN(1), CLOSE(0);

		private final int value;

		ArticleOpenStatus(int value) {
			this.value = value;
		}

		public String getName() {
			return String.valueOf(value);
		}

		public int getValue() {
			return value;
		}
	}

	/** Article.itemPublic: review state */
	public enum SubmissionStatus {
		UNSUBMISS(0), SUBMISS(1), PAST(2), UNPAST(3), UODO(4);

		private final int value;

		SubmissionStatus(int value) {
			this.value = value;
		}

		public String getName() {
			return String.valueOf(value);
		}

		public int getValue() {
			return value;
		}
	}

	/** itemSta of a growth record */
	public enum RecordOpenStatus {
		OPEN("1"), CLOSE("0"), LOOK("2");

		private final String name;

		RecordOpenStatus(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** "type" of the question list ("1" is used by the answered-questions list) */
	public enum QuestionSearchType {
		ALL("0"), MINE("2");

		private final String name;

		QuestionSearchType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** "type" of the video-set list */
	public enum VideoTypes {
		ALL("0,1,2"), IMPORTCOURSE("0"), ELECTIVECOURSE("1"), REQUIREDCOURSE("2");

		private final String name;

		VideoTypes(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum NetWorkAddress {
		DATA_URL, MSG_URL, ATTACH_URL
	}

	public enum Position {
		LEFT, TOP, RIGHT, BOTTOM
	}
}
