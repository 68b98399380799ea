package blue.cat.pixel.instawidget.model;

public class Constants {

	/**
	 * The media sources a widget can show; the value is what the preferences store per widget.
	 */
	public enum APP_MEDIA_SOURCE {
		/**
		 * These numbers are stored per widget; changing or reusing one misreads widgets already
		 * set up.
		 */
		TYPE_SELF_FEED(1), TYPE_POPULAR_MEDIA(2), TYPE_MEDIA_RECENT(3), TYPE_MEDIA_LIKED(4);

		private final int value;

		APP_MEDIA_SOURCE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The source stored under that value, or null when no source has it.
		 */
		public static APP_MEDIA_SOURCE getNameValue(int value) {
			for (APP_MEDIA_SOURCE source : values()) {
				if (source.value == value) {
					return source;
				}
			}
			// A value such as 0 matches no source, so callers must handle null.
			return null;
		}
	}

	public enum IMAGE_TYPE {
		THUMBNAIL, LOW, STANDARD
	}
}
