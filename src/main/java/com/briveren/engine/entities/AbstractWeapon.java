package com.briveren.engine.entities;

import com.briveren.engine.Engine;
import com.briveren.engine.handlers.AnimationHandler;
import com.briveren.engine.util.Random;

import java.io.Serializable;

/**
 * A set of properties and methods used to control attachable, reusable weaponry. 
 */
public class AbstractWeapon implements Serializable
{
	private static final long serialVersionUID = 0;
	/** Change cooldown rate of weapons. */
	public float _cooldownMulti = 1.00f;
	/** Change rate of fire. */
	public float _rateMulti = 1.00f;
	/** Change weapon damage. */
	public float _damageMulti = 1.00f;
	/** Defines whether or not this weapon fires automatically. */
	public boolean _autoFire = true;
	/** Once set to true, will fire if has bursts left.  */
	public boolean _fireOnce;
	public boolean _affectNPC = true;
	public boolean _affectPlayer = true;
	public boolean _disabled;
	public long _nextShotTime;
	private int _burstCount;
	public int _burstLength;
	public int _burstDelay;
	public boolean _alternate; // toggle on next shot for back and forth shooting
	public int _projectileType;
	public int _offsetX;
	public int _offsetY;
	/** Aiming restriction in radians. Affects how quickly a projectile can turn. */
	public float _aimThreshold;
	public float _spread;
	public float _velocity;
	protected Random _random = new Random();
	public Sprite _muzzleSprite;
	private boolean _shooting; // periodic check of shooting status
	/** Milliseonds between each shot. */
	public int _cooldown;
	protected AbstractActor _parent;
	public int _classType;
	
	/**
	 * Sets the owner of this object. Only a single owner is allowed and the angle of this object
	 * is relative to the angle of the parent.
	 */
	public void setParent(AbstractActor parent)
	{
		_parent = parent;
	}
	
	/**
	 * Convenience method to determine if the weapon is in an operational state.
	 * @return
	 */
	public boolean isActive()
	{
		// The parent's sprite must be non-null and on screen; a pooled weapon has no parent, so it
		// is never active.
		return ((_parent != null) && (!_parent._dead) && (_parent._sprite._onScreen && !_disabled));
	}
	
	public void update()
	{
		// if gametime has passed nextshot time, and either autofire or a one-shot was received
		if ((isActive()) && ((Engine.getTime() - _nextShotTime) > 0) && (_autoFire || _fireOnce))
		{
			// show the muzzle flash if this weapon has one
			if (_muzzleSprite != null)
			{
				_muzzleSprite.setVisible(true);
				if (!_muzzleSprite.isAnimating())
				{
					_muzzleSprite.setAnimationHandler(AnimationHandler.mHideSprite); 
					_muzzleSprite.animate(1, 4, 50f, 1, true);
				} // end if
			} // end if
			
			// get as many projectiles as specified by rate of fire
			for (_shotIndex = 0; _shotIndex < Math.round(1f / _rateMulti); _shotIndex++)
			{
				// _burstLength must be non-zero or the modulo throws ArithmeticException; fire()
				// gets the shot's place in the burst, 0 to _burstLength-1.
				fire(_burstCount % _burstLength);
			}
			
			_burstCount++;
			/*
			 * If this burst ends, add cooldown 
			 */
			if (_burstCount % _burstLength == 0)
			{
				_alternate = !_alternate;
				_fireOnce = false;
				_nextShotTime = Engine.getTime() + ((int)(_cooldown * _cooldownMulti));
				_shooting = false;
			}
			/*
			 * Otherwise prepare for the next one
			 */
			else
			{
				// Mid-burst, _shooting keeps isReady() false, so fireWeapon() is refused until the
				// burst ends.
				_nextShotTime = Engine.getTime() + _burstDelay;
				_shooting = true;
			}					
		} // end if
	} // end method
	
	/** Counter to determine number of projectiles fired this time around. */
	private int _shotIndex;
	
	/**
	 * Fires a projectile depending on the settings in this weapon.
	 */
	public void fire(int whichProj)
	{
		
	} // end method
	
	/**
	 * Adjust projectile speed and angle according to angle, velocity and, optionally, spread factors.
	 * @param aimAngle
	 * @param projectile
	 * @param applySpread Whether to add a random spread to the angle.
	 */
	protected void adjustSpeedsToAngle(double aimAngle, AbstractActor projectile, boolean applySpread)
	{
		if (applySpread)
		{
			// Spread is in degrees: with _spread 30 and _cooldownMulti 1, one standard deviation
			// is 30/2*2/3 = 10 degrees.
			aimAngle += Math.toRadians((_spread / (_cooldownMulti+1) ) * 2 * _random.nextGaussian() / 3);
		} // end if
		projectile._sprite.adjustSpeedsToAngle(aimAngle, _velocity, true);
	} // end method 
	
	/**
	 * Fires a projectile toward a specific point with a certain maximum turn angle for this
	 * projectile. Incremental bending used for missile-style guidance can be achieved by 
	 * continuing to fire a projectile toward whichever point it's currently directed at
	 * from the position of the projectile itself. Call this method on each frame for a
	 * a continually guided missile. Call this method with the playerX/playerY information for
	 * UFOs or heat-seeking ships.
	 * @param aimX X-Location for the homing projectile to head toward.
	 * @param aimY Y-Location for the homing projectile to head toward.
	 * @param projectile The projectile to aim.
	 */
	public void fireProjectileAt(float aimX, float aimY, AbstractActor projectile)
	{
		// The sprite rotation is taken to be in degrees.
		double currentAngle = Math.toRadians(projectile._sprite._rotation);
		// bend it towards the target, but only up to the maximum allowed angle per call
		double newAngle; 
		
		// get the direction (-pi to pi or -180 to 180 degrees) to determine where to rotate
		double dy = aimY - projectile._sprite.getCenterY();
		double dx = aimX - projectile._sprite.getCenterX();
	
		// get desired ray, convert to positive radians
		newAngle = Math.atan2(dy, dx);
		// atan2 gives -PI to PI; both angles are moved to 0 to 2PI so their difference can be
		// compared.
		if (newAngle<0) { newAngle += Math.PI * 2; }
		if (currentAngle<0) { currentAngle += Math.PI * 2; }

		// find shorter angle between the two and store this as the destination
		double angleDiff = Math.abs(currentAngle-newAngle);
		boolean negativeFlip = false;
		
		// check if the total angular distance is too far
		if (angleDiff > Math.PI) { angleDiff = Math.PI * 2 - angleDiff; negativeFlip = true; }

		// adjust angle if it's too far off
		if (angleDiff > _aimThreshold)
		{
			// only rotate as much as specified and in the correct direction

			if ((newAngle > currentAngle && !negativeFlip) || (newAngle < currentAngle && negativeFlip))
			{
				newAngle = currentAngle + _aimThreshold;
			}
			else
			{
				newAngle = currentAngle - _aimThreshold;
			}
		}
		adjustSpeedsToAngle(newAngle, projectile, true);
	}
	
	public void checkIn()
	{
		// The parent is cleared before pooling, so a pooled weapon is never active.
		_parent = null;
		if (_objectPool != null)
		{
			_objectPool.checkIn(this);
		}
	}
	
	public void setPool(ObjectPool<AbstractWeapon> pool)
	{
		_objectPool = pool;
	}
	
	public boolean isReady()
	{
		return (isActive() && (Engine.getTime() - _nextShotTime) > 0  && !_shooting);
	}
	
	public void disable()
	{
		_disabled = true;
	}
	
	public void enable()
	{
		_disabled = false;
		// Enabling restarts the cooldown, so the weapon cannot fire at once.
		_nextShotTime = Engine.getTime() + ((int)(_cooldown * _cooldownMulti));
	}
	
	private ObjectPool<AbstractWeapon> _objectPool;
}
