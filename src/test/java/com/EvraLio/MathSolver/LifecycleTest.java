package com.EvraLio.MathSolver;

import static org.junit.Assert.*;

import org.junit.Test;

import com.NorlaBex.General.EquationsForm;

import testsupport.AppRunner;

public class LifecycleTest {
	@Test
	public void startShowsEquationsForm() throws Exception {
		EquationsForm form = AppRunner.start(false);
		assertNotNull(form);
	}
}
