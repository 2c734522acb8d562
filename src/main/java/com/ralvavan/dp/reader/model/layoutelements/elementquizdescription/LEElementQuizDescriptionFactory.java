/*
 * Creates the quiz description that matches an element type string, through one shared instance.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

public class LEElementQuizDescriptionFactory
{
	public static final String ELEMENT_TYPE_MULTICHOICE = "multiChoice";
	public static final String ELEMENT_TYPE_CHOICES = "choices";
	public static final String ELEMENT_TYPE_TEXTCHOICE = "textChoice";
	public static final String ELEMENT_TYPE_FREETEXT = "freeText";
	public static final String ELEMENT_TYPE_CHECKBOXES = "checkBoxes";

	private static LEElementQuizDescriptionFactory _instance;

	private LEElementQuizDescriptionFactory()
	{
	}

	public static LEElementQuizDescriptionFactory getInstance()
	{
		// Built on the first call and returned again on every later one.
		if (_instance == null)
		{
			_instance = new LEElementQuizDescriptionFactory();
		}
		return _instance;
	}

	public ILEElementQuizDescription createLEElementQuiz(String elementType)
	{
		ILEElementQuizDescription value = null;

		// Names match ignoring case. All three choice names get the drop-down description, which
		// keeps the name as given until its setElementType is called. A null type throws
		// NullPointerException, and an unknown type returns null.
		if (elementType.equalsIgnoreCase(ELEMENT_TYPE_MULTICHOICE) || elementType.equalsIgnoreCase(ELEMENT_TYPE_CHOICES) || elementType.equalsIgnoreCase(ELEMENT_TYPE_TEXTCHOICE))
		{
			value = new LEDropDownDescription(elementType);
		}
		else if (elementType.equalsIgnoreCase(ELEMENT_TYPE_FREETEXT))
		{
			value = new LEFreeTextDescription(elementType);
		}
		else if (elementType.equalsIgnoreCase(ELEMENT_TYPE_CHECKBOXES))
		{
			value = new LECheckboxDescription(elementType);
		}

		return value;
	}
}
