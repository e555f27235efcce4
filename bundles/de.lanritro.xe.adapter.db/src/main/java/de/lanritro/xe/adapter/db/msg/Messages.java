/*
 * Holds the database adapter's user-facing texts as static strings, which the static initializer
 * fills once when the class is first used. Reading any field triggers that initialization, so the
 * values are in place before any code sees them. The private constructor leaves only static
 * access.
 */
package de.lanritro.xe.adapter.db.msg;

import de.lanritro.common.lang.CommonMessages;

/**
 * Each public static String field below is filled from the bundle entry with the same key when the
 * class is loaded, in plain Java, as the handlers also run in the exported pipeline jar.
 */
public class Messages {
	/**
	 * Base name passed to CommonMessages in the static block; every field below is looked up in
	 * the bundle it names.
	 */
	private static final String BUNDLE_NAME = "de.lanritro.xe.adapter.db.msg.messages"; //$NON-NLS-1$

	/**
	 * The fields are static and not final so that they can be assigned during class
	 * initialization; renaming a field requires renaming its bundle key as well.
	 */
	public static String CallableStatementBatchHandler_Element_for_SQL_statement_not_exist_tag;
	public static String CallableStatementBatchHandler_out_parameters_in_batch_tag;
	public static String CallableStatementHandler_Element_for_SQL_statement_not_exist_tag;
	public static String ConnectionInfo_driver_class_not_found;
	public static String ConnectionInfo_failed_to_establish_connection;
	/**
	 * Used by ConnectionModule as the title and description of the connection section.
	 */
	public static String ConnectionModule_connection;
	public static String ConnectionModule_enter_db_connection_param;
	/**
	 * ConnectionModule appends this text directly after a driver-not-found exception message with
	 * no separator, so any spacing must be part of the text itself.
	 */
	public static String Module_make_sure_correct_driver_available;
	public static String DatabaseReadEditor_all_rows;
	public static String DatabaseReadEditor_build_sql_query_recommended;
	public static String DatabaseReadEditor_column;
	public static String DatabaseReadEditor_columns;
	public static String DatabaseReadEditor_create_Freeform_Query;
	/**
	 * Label of the JDBC URL field; ConnectionModule uses the driver class, login and password
	 * labels below in the same way.
	 */
	public static String DatabaseReadEditor_database_URL;
	/**
	 * Title of the whole editor form, set by DBReaderAdapterEditorUI.
	 */
	public static String DatabaseReadEditor_db_read_adapter;
	public static String DatabaseReadEditor_description_of_this_section;
	public static String DatabaseReadEditor_driver_class;
	public static String DatabaseReadEditor_limited_rows;
	public static String DatabaseReadEditor_login;
	public static String DatabaseReadEditor_notNull;
	public static String DatabaseReadEditor_ok;
	public static String DatabaseReadEditor_password;
	public static String DatabaseReadEditor_refresh_columnList;
	public static String DatabaseReadEditor_refresh_table_list;
	public static String DatabaseReadEditor_remove_all;
	public static String DatabaseReadEditor_select_all;
	public static String DatabaseReadEditor_sqlQuery;
	public static String DatabaseReadEditor_table;
	public static String DatabaseReadEditor_table_doppelpunkt;
	public static String DatabaseReadEditor_tablePreview;
	/**
	 * Used both as the text of the test hyperlink and as the tooltip of the test action.
	 */
	public static String DatabaseReadEditor_test_connection;
	/**
	 * Title of the error dialog shown after a failed test.
	 */
	public static String DatabaseReadEditor_test_failed;
	/**
	 * Shown as both the title and the message of the success dialog.
	 */
	public static String DatabaseReadEditor_test_successful;
	public static String DatabaseReadEditor_type;
	public static String DatabaseReadEditor_xml;
	public static String DatabaseReadEditor_xmlPreview;
	public static String DatabaseReadEditor_you_can_show_result_in_different_ways;
	public static String DatabaseSectionFactory_could_not_write_xml;
	public static String DatabaseSectionFactory_sql_syntax_error;
	public static String DatabaseSectionFactory_table_preview;
	public static String DatabaseSectionFactory_temporary_saving_error;
	public static String DatabaseSectionFactory_xml_preview;
	public static String DatabaseSectionFactory_AccessError_title;
	public static String DatabaseSectionFactory_AccessError_message;
	public static String DateSetter_cannot_parse_date;
	public static String DBReaderAdapter_error_no_querystring_defined;
	public static String DBReaderAdapter_query_used;
	public static String DbTools_duplicate_in_column_mapping;
	public static String DbTools_duplicate_out_column_mapping;
	public static String DbTools_execute_failed;
	public static String DbTools_rows_affected;
	public static String DbTools_success_no_info;
	public static String DbTools_unknown_sql_type;
	public static String PreparedStatementBatchHandler_Element_for_SQL_statement_not_exist_tag;
	public static String PreparedStatementHandler_Element_for_SQL_statement_not_exist_tag;
	public static String PreviewModule_driver_not_found;
	public static String PreviewModule_preview;
	public static String PreviewModule_preview_error;
	public static String PreviewModule_preview_result;
	public static String PreviewModule_query_used;
	public static String PreviewModule_rows_on_preview;
	public static String PreviewModule_sql_error;
	public static String PreviewModule_table_or_column_has_no_selection;
	public static String PreviewModule_view_result;
	public static String SQLModule_define_sql_query;
	public static String SQLModule_driver_not_found;
	public static String SQLModule_warning_only_select_supported;

	static {
		// initialize resource bundle
		CommonMessages.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
