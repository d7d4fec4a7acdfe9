/*
 * An image button whose background switches among enabled, disabled and pressed images for five
 * modes: Solve, Draw, Factorize, Simplify and Convert. Both constructors call init, which sets the
 * base button images, builds one painter for each mode and look, and loads the ribbon image.
 * setEnabledLook records the look and mode, puts the matching painters on the unselected and
 * pressed styles, then repaints. paint draws only the background that those styles supply.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Graphics;

import common.Controls.ImageButton;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class SolveButton extends ImageButton
{
	/**
	 * Set once in init from the Solve painters; setEnabledLook never changes these three.
	 */
	ImagePainter enabledPainter = null;
	ImagePainter disabledPainter = null;
	ImagePainter pressedPainter = null;

	/**
	 * Each mode has an enabled, a disabled and a pressed painter, all built in init at medium
	 * size.
	 */
	ImagePainter solveEnabled = null;
	ImagePainter solveDisabled = null;
	ImagePainter solvePressed = null;

	ImagePainter drawEnabled = null;
	ImagePainter drawDisabled = null;
	ImagePainter drawPressed = null;

	ImagePainter factorizeEnabled = null;
	ImagePainter factorizeDisabled = null;
	ImagePainter factorizePressed = null;

	ImagePainter simplifyEnabled = null;
	ImagePainter simplifyDisabled = null;
	ImagePainter simplifyPressed = null;
	
	ImagePainter convertEnabled = null;
	ImagePainter convertDisabled = null;
	ImagePainter convertPressed = null;

	public boolean freeRibbon = false;
	ScaledImage ribbonImage = null;

	public boolean enabledLook = true;
	/**
	 * Starts as Solve and is replaced on each setEnabledLook call.
	 */
	private enumSolveButtonState drawMode = enumSolveButtonState.Solve;



	public SolveButton()
	{
		super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		init();
	}

	public SolveButton(boolean halfSize)
	{
		// halfSize picks the HD device size for the base images only; the mode painters built in
		// init always use medium.
		super(enumScalableBGType.SIZE_BY_IMAGE, halfSize ? enumDeviceSize.HD : enumDeviceSize.medium);
		init();
	}

	private void init()
	{
		// These names feed the base ImageButton; a later setEnabledLook call replaces the style
		// painters with the mode painters.
		this.setDefaultImage("BtnSolve");
		this.setPressedImage("BtnSolvePressed");
		this.setDisabledImage("BtnSolveDisabled");

		solveEnabled = new ImagePainter("BtnSolve", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		solvePressed = new ImagePainter("BtnSolvePressed", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		solveDisabled = new ImagePainter("BtnSolveDisabled", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		drawEnabled = new ImagePainter("BtnDraw", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		drawDisabled = new ImagePainter("BtnDrawDisabled", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		drawPressed = new ImagePainter("BtnDrawPressed", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		factorizeEnabled = new ImagePainter("BtnFactorize", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		factorizeDisabled = new ImagePainter("BtnFactorizeDisabled", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		factorizePressed = new ImagePainter("BtnFactorizePressed", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		simplifyEnabled = new ImagePainter("BtnSimplify", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		simplifyDisabled = new ImagePainter("BtnSolveDisabled", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		simplifyPressed = new ImagePainter("BtnSimplifyPressed", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		
		convertEnabled = new ImagePainter("btnConvert", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		convertDisabled = new ImagePainter("btnConvert-dis", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		convertPressed = new ImagePainter("btnConvert-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		enabledPainter = solveEnabled;
		pressedPainter = solveDisabled;
		disabledPainter = solvePressed;

		ribbonImage = new ScaledImage("freeRibon", enumDeviceSize.medium);
	}

	@Override
	public void paint(Graphics g)
	{
		// No label or icon is drawn over the background, so the whole look comes from the painters
		// set by setEnabledLook.
		super.paintBackground(g);
		return;
	}

	public void setDrawMode(boolean draw)
	{
	}

	/**
	 * Modes are compared with ==, which works because enumSolveButtonState has a private
	 * constructor, so only its five static instances exist.
	 */
	public void setEnabledLook(boolean enabledLook, enumSolveButtonState isDrawMode)
	{
		this.enabledLook = enabledLook;
		drawMode = isDrawMode;

		// enabledLook picks the unselected painter; for example, (false, Factorize) installs
		// factorizeDisabled. A mode that matches none of the five, such as null, leaves the
		// previous painter in place.
		if (enabledLook)
		{
			if (drawMode==enumSolveButtonState.Draw)
				this.getUnselectedStyle().setBgPainter(drawEnabled);
			else
				if (drawMode==enumSolveButtonState.Solve)
					this.getUnselectedStyle().setBgPainter(solveEnabled);
				else
					if (drawMode==enumSolveButtonState.Factorize)
						this.getUnselectedStyle().setBgPainter(factorizeEnabled);
					else
						if (drawMode==enumSolveButtonState.Simplify)
							this.getUnselectedStyle().setBgPainter(simplifyEnabled);
						else
							if (drawMode==enumSolveButtonState.Convert)
								this.getUnselectedStyle().setBgPainter(convertEnabled);
		}
		else
		{
			if (drawMode==enumSolveButtonState.Draw)
				this.getUnselectedStyle().setBgPainter(drawDisabled);
			else
				if (drawMode==enumSolveButtonState.Solve)
					this.getUnselectedStyle().setBgPainter(solveDisabled);
				else
					if (drawMode==enumSolveButtonState.Factorize)
						this.getUnselectedStyle().setBgPainter(factorizeDisabled);
					else
						if (drawMode==enumSolveButtonState.Simplify)
							this.getUnselectedStyle().setBgPainter(simplifyDisabled);
						else
							if (drawMode==enumSolveButtonState.Convert)
								this.getUnselectedStyle().setBgPainter(convertDisabled);
		}

		// The pressed painter depends only on the mode, not on enabledLook.
		if (drawMode==enumSolveButtonState.Draw)
			this.getPressedStyle().setBgPainter(drawPressed);
		else
			if (drawMode==enumSolveButtonState.Solve)
				this.getPressedStyle().setBgPainter(solvePressed);
			else
				if (drawMode==enumSolveButtonState.Factorize)
					this.getPressedStyle().setBgPainter(factorizePressed);
				else
					if (drawMode==enumSolveButtonState.Simplify)
						this.getPressedStyle().setBgPainter(simplifyPressed);
					else
						if (drawMode==enumSolveButtonState.Convert)
							this.getPressedStyle().setBgPainter(convertPressed);
		
		// Repaints so the new painters show without waiting for another layout pass.
		this.repaint();
	}
}
