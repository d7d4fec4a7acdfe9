package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import java.util.concurrent.Callable;
import org.junit.Test;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.NorlaBex.Tutorial.ScriptButton;
import com.codename1.ui.Container;
import com.codename1.ui.Display;

public class ScratchMenuTest {
	@Test
	public void probe() throws Exception {
		final EquationsForm f = start(false);
		menu(f, "mebExamples");
		MultilevelTutorial t = waitShown(f, MultilevelTutorial.class);
		Container list = field(t, "innerCont");
		ScriptButton gcd = (ScriptButton) list.getComponentAt(5);
		tap(gcd);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(250);
			System.out.println("PROBE " + i + " " + onEdt(new Callable<String>() { public String call() throws Exception {
				int w = Display.getInstance().getDisplayWidth(), h = Display.getInstance().getDisplayHeight();
				Object pf = f.getPageFlipper();
				return f.getComponentAt(w * 3 / 4, h / 2) + " pf=" + (pf == null ? null : ((com.codename1.ui.Tabs) field(pf, "tabs")).getSelectedIndex()); }}));
		}
	}
}
