/*
 * Holds blockette 60 as a list of filter stages, each carrying response lookup keys. The stream
 * constructor reads a 2-digit stage count and then that many stages in order. writeBlockette
 * writes the current list size and then each stage in list order, so the written count always
 * matches the stages held. addResponseLookupKeyToStage groups incoming keys by stage number,
 * creating a stage the first time a number is seen.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResponseReference60 extends Blockette
{
	/**
	 * Raw list of FilterStage objects; insertion order is also the order they are written in.
	 */
	private final List m_filterStages = new ArrayList();

	public ResponseReference60()
	{
		super(60);
	}

	public ResponseReference60(SeedInputStream in, int length, double version)
	{
		super(60, length, version);
		int numberStages = in.readInteger(2);
		for (int i = 0; i < numberStages; i++)
			addFilterStage(new FilterStage(in));
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new ResponseReference60(in, length, version);
	}

	public void writeBlockette(SeedOutputStream out)
	{
		out.writeInteger(getNumberStages(), 2);
		for (Iterator i = getFilterStages().iterator(); i.hasNext();)
		{
			FilterStage aFilterStage = (FilterStage)i.next();
			aFilterStage.write(out);
		}
	}

	public int getNumberStages()
	{
		return getFilterStages().size();
	}

	public List getFilterStages()
	{
		return m_filterStages;
	}

	public void addFilterStage(FilterStage aFilterStage)
	{
		getFilterStages().add(aFilterStage);
	}

	/**
	 * Linear search by sequence number; returns the first match, or null when no stage has that
	 * number.
	 */
	public FilterStage getFilterStage(int stage)
	{
		for (Iterator i = getFilterStages().iterator(); i.hasNext();)
		{
			FilterStage aFilterStage = (FilterStage)i.next();
			if (aFilterStage.getStageSequenceNumber() == stage)
				return aFilterStage;

		}
		return null;
	}

	/**
	 * For example, keys 5 and 7 added to stage 2 of an empty list create one stage 2 holding both
	 * keys.
	 */
	public void addResponseLookupKeyToStage(int stage, int responseLookupKey)
	{
		FilterStage aFilterStage = getFilterStage(stage);
		if (aFilterStage == null)
		{
			aFilterStage = new FilterStage(stage);
			addFilterStage(aFilterStage);
		}
		aFilterStage.addResponseLookupKey(responseLookupKey);
	}

}
