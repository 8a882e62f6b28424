package com.briveren.engine.entities;

import android.util.Log;

import java.util.ArrayList;

public abstract class ObjectPool<T>
{


	private ArrayList<T> mObjects;
	private ArrayList<T> mObjectsTotal;
	private int mCounterLocked;
	private T mNewObject;

	protected abstract T create(int param);

	/** metodo chiamato da removeAll per eliminare un oggetto */
	public abstract void onObjectRemove(T t);

	public ObjectPool()
	{
		this.mCounterLocked = 0;
		this.mObjects = new ArrayList<T>();
		this.mObjectsTotal =  new ArrayList<T>();
	}

	/** Ottiene l'ultima istanza inserita o ne crea una se non esiste */
	public synchronized T checkOut(int param)
	{
		this.mCounterLocked++;
		int size = this.mObjects.size();
		if (size == 0)
		{
			// param reaches create only when no free object remains; the new object is also
			// tracked in the total list.
			mNewObject = create(param);
			this.mObjectsTotal.add(mNewObject);
			return mNewObject;
		}
		// Reuse is last-in first-out: the most recently checked-in object comes back, and param is
		// ignored for it.
		return this.mObjects.remove(size - 1);
	}

	/** Rende diponibile l'oggetto */
	public synchronized void checkIn(T t)
	{
		this.mObjects.add(t);
		this.mCounterLocked--;
	}

	/** Ottiene il numero totale di oggetti creati */
	public int sizeTotal() { return this.mObjectsTotal.size(); }

	/** Ottiene il numero di oggetti bloccati */
	public int sizeLocked() { return this.mCounterLocked; }

	/** ottiene il numero di oggetti non bloccati */
	public int sizeUnlocked() { return this.mObjects==null ? 0 : this.mObjects.size(); }

	/** Elimina tutti gli oggetti dalla memoria rendendoli inutilizzabili */
	public synchronized void removeAll()
	{

		this.mObjects.clear();
			this.mCounterLocked = 0;

		int s = mObjectsTotal.size();
		for (int i = 0; i < s; i++)
		{
			// Called for every object ever created, including ones still checked out, so holders
			// must stop using them afterward.
			onObjectRemove(this.mObjectsTotal.get(i));
		}
		this.mObjectsTotal.clear();
		this.mCounterLocked = 0;
	}

	/** Stampa il numero di oggetti bloccati e non bloccati */
	public void print()
	{
        Log.v("ObjPool", "l: " + this.mCounterLocked
				+ ", ul:"+ this.mObjects.size());
	}
}
