package com.briveren.engine.entities;

import com.briveren.engine.Engine;
import com.briveren.engine.physics.PsxShape;

import java.util.ArrayList;

/**
 * Extend this class to create your own unique actor or weapon entities.
 */
public class AbstractActor
{
	/** Default is true. By setting to false, prevents this actor from being harmed by NPCs. */
	public boolean _affectNpc = true;
	/** Default is true. By setting to false, prevents this actor from being harmed by the player. */
	public boolean _affectPlayer = true;
	public boolean _dead;
	public boolean _isItem, _isPlayer;
	public int _health;
	public int _maxHealth = 1;
	public int _contactDamage;
	public Sprite _sprite;
	public ArrayList<Sprite> _children;
	public String _displayName;
	public String _textureName;
	public int _classType;
	public int _motionType;
	public float _speedX, _speedY;
	// -- weapons setup --
	public AbstractWeapon[] _weapons = new AbstractWeapon[4];
	public PsxShape _shape;
	public long _spawnTime;
	// -- effects ---
	public long[] _effectEndTime = new long[8];
	public int _textureId;

	/**
	 * Assigns nothing: _children, _sprite and _shape stay null until set.
	 */
	public AbstractActor()
	{
		
	}
	
	/**
	 * Creates a new actor and sets the sprite reference. The sprite is responsible for
	 * rendering the actor's image.
	 * @param spr The visual component of this actor's object.
	 * @param s The physics shape for the entity.
	 */
	public AbstractActor(Sprite spr, PsxShape s)
	{
		_children = new ArrayList<Sprite>();
		_sprite = spr;
		_shape = s;
		// The shape is attached only when a sprite is given; with a null sprite it is stored
		// unattached.
		if (_sprite != null)
		{
			_sprite.attachToActor(this); // a unique handle to this object
			_shape.attachTo(_sprite); // physics object
		}
		// age() is measured from this time.
		_spawnTime = Engine.getTime();
	}

	/**
	 * Needs a non-null sprite and a non-null _shape.
	 */
	public void setSprite(Sprite sprite)
	{
		_sprite = sprite;
		_sprite.attachToActor(this); // a unique handle to this object
		_shape.attachTo(_sprite); // physics object
		
	}
	
	public void kill()
	{
		_dead = true;
		if (_sprite != null)
		{
			_sprite.kill();
		}
		for (int i = 0; i < _children.size(); i++)
		{
			_children.get(i).kill();
			_children.remove(i--);
		}
		// check in all weapons
		for (int i = 0; i < _weapons.length; i++)
		{
			if (_weapons[i] != null)
			{
				// Each weapon goes back to its pool and its slot is cleared, so a revived actor
				// holds no weapons.
				_weapons[i].checkIn();
				_weapons[i] = null;
			} // end if
		} // end for
		// Needs a non-null _shape.
		_shape._active = false;
	}
	
	public void revive()
	{	
		if (_sprite != null)
		{
			_sprite.setVisible(true);
		} // end if
		_dead = false;
		// Restarts age() from the revival; the shape and weapons cleared by kill() are not
		// restored here.
		_spawnTime = Engine.getTime();
	}
	
	public long age()
	{
		return Engine.getTime() - _spawnTime;
	}
	
	/**
	 * Fires the weapon stored in the referenced slot.
	 * @param weapon_slot_ID The weapon slot number to fire. Valid slot numbers are 0 to 3.
	 * @return Returns false if no weapon was found in the specified slot ID or it was not ready.
	 */
	public boolean fireWeapon(int weapon_slot_ID)
	{
		boolean  fireSuccess = true;
		// A slot outside 0 to 3 throws ArrayIndexOutOfBoundsException. This only sets _fireOnce;
		// the shot happens in the weapon's next update().
		if (_weapons[weapon_slot_ID] != null && _weapons[weapon_slot_ID].isReady())
		{
			_weapons[weapon_slot_ID]._fireOnce = true;
		}
		else
		{
			fireSuccess = false;
		}
		return fireSuccess;
	}
	
	/**
	 * Attaches a child weapon to the actor on the next available slot, if one remains. For a weapon
	 * to be fired and visible at runtime it must be added to the list of weapons held by the actor.
	 * To select specific weapon slots you may use the attachWeapon(AbstractWeapon damageBase, int offsetX, int offsetY, whichSlot)
	 * method which is available when specific slot control is needed. This version of AttachWeapon
	 * automatically attempts to store the weapon in the next available slot.
	 * @param weapon The weapon to add.
	 * @param offsetX The local X offset of this weapon projectile or effect relative to it's parent. 
	 * @param offsetY The local Y offset of this weapon projectile or effect relative to it's parent. 
	 */
	public void attachWeapon(AbstractWeapon weapon, int offsetX, int offsetY)
	{
		// When all four slots are full nothing is stored and the weapon gets no parent, but its
		// offsets are still set.
		attachWeapon(weapon);
		weapon._offsetX = offsetX;
		weapon._offsetY = offsetY;
	}
	
	public void attachWeapon(AbstractWeapon weapon, int offsetX, int offsetY, int whichSlot)
	{		
		// check that to-be-replaced weapon is recycled
		if (_weapons[whichSlot] != null)
		{
			_weapons[whichSlot].checkIn();
			_weapons[whichSlot] = null;
		}
		_weapons[whichSlot] = weapon; 
		_weapons[whichSlot].setParent(this);
		weapon._offsetX = offsetX;
		weapon._offsetY = offsetY;
	}
	
	/**
	 * Add weapon to weapon bank array to be updated and fired throughout engine loop.
	 * Called internally by attachWeapon(AbstractWeapon, int, int).
	 */
	private void attachWeapon(AbstractWeapon weapon)
	{
		// The lowest empty slot is used.
		for (int i = 0; i < _weapons.length; i++)
		{
			if (_weapons[i] == null)
			{
				_weapons[i] = weapon;
				_weapons[i].setParent(this);
				return;
			}
		}
	}
	
	public void updateEffects()
	{
		
	}
	
	public void onShoot(AbstractWeapon weapon, int projectileClassType)
	{
		
	}
	
	protected Sprite getChildSprite(int textureId)
	{
		// Searches the sprite's children, not this actor's _children list, and returns the first
		// match.
		for (int i = 0; i < _sprite._children.size(); i++)
		{
			if (_sprite._children.get(i)._textureId == textureId)
			{
				return _sprite._children.get(i);
			}
		}
		return null;
	}
}
