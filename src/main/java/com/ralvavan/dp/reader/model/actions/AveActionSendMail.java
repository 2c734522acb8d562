/*
 * Holds a mail action's subject, body and three recipient lists. The lists are created empty with
 * the object and are never replaced, so callers fill them through the getters.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * An Action to write a mail: its subject, body and recipients.
 */
public class AveActionSendMail extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    private String _subject;
    private String _body;
    /**
     * Final and exposed directly: getTo, getCC and getBCC return these lists themselves, not
     * copies, so adding to a returned list changes the action.
     */
    private final ArrayList<String> _to = new ArrayList<String>();
    private final ArrayList<String> _cc = new ArrayList<String>();
    private final ArrayList<String> _bcc = new ArrayList<String>();

    public AveActionSendMail()
    {
	super(ACTION_TYPE_SENDMAIL);
    }

    public String getSubject()
    {
	return _subject;
    }

    public void setSubject(String subject)
    {
	_subject = subject;
    }

    public String getBody()
    {
	return _body;
    }

    public void setBody(String body)
    {
	_body = body;
    }

    /**
     * The live list of "to" recipients.
     */
    public List<String> getTo()
    {
	return _to;
    }

    public List<String> getCC()
    {
	return _cc;
    }

    public List<String> getBCC()
    {
	return _bcc;
    }
}
