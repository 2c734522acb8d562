package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * Task to parse an {@link AveGenAction}.
 */
public abstract class GenActionParserTask<R> extends Task<AveGenAction, List<R>>
{

	private IGenActionExecutor<R> _executor;

	/**
	 * Constructor.
	 *
	 * @param data Data to parse.
	 */
	public GenActionParserTask(AveGenAction data)
	{
		super(data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract List<R> doInBackground();
	

	/**
	 * Set the {@link IGenActionExecutor} to use after the end of the parser's execution.
	 * @param executor to use after the parser's execution.
	 */
	public void setIGenActionExecutor(IGenActionExecutor<R> executor)
	{
		_executor = executor;
	}
	
	/**
	 * The executor must be set before the task runs, otherwise this throws a NullPointerException.
	 */
	@Override
	public void postExecute(List<R> r)
	{
		_executor.executeGenericParserResult(_data, r);
	}
	
}
