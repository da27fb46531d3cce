/*
 * Validates one form field according to its type, and turns its placeholder label red when the
 * value fails or black when it passes.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.graphics.Color;
import android.widget.TextView;

public class validationContainer
{
	boolean valid;

	public TextView field; //din care se ia textul
	public int length; //daca da 0, atunci 0+1=1.
	public TextView placeholder;
	public Object obj; //daca valoarea sa nu e null
	public int type = UNSPECIFIED;

	public static final int UNSPECIFIED = -1;
	public static final int NULL = 44;
	public static final int TEXT_LENGTH = 33;
	public static final int NUMBERS = 81;
	public static final int EMAIL = 56;

	public validationContainer(){}

	public boolean validate()
	{
		valid = true;

		// A zero length is raised to 1, so TEXT_LENGTH then needs at least one character. The
		// field keeps the raised value afterwards.
		if(length == 0)
			length = 1;

		String s = "";
		if(field != null)
			s = field.getText().toString();

		switch (type)
		{
			case EMAIL:
				break;
			case NUMBERS:
				// Every character must be an ASCII digit; an empty string passes.
				char[] arrayC = s.toCharArray();
				String c = "0123456789";
				for (char sg : arrayC)
					if (c.indexOf(sg) < 0)
						valid = false;
				break;
			case TEXT_LENGTH:
				if (s.length() < length) valid = false;
				break;
			case NULL:
				if (obj == null) valid = false;
				break;
		}

		// placeholder must be set before validate is called, since both outcomes write its colour.
		if(!valid)
			placeholder.setTextColor(Color.parseColor("#ff0000"));
		else
			placeholder.setTextColor(Color.parseColor("#000000"));

		return valid;
	}
	//--------------------------------------------------------------------------------------------------------------
}
