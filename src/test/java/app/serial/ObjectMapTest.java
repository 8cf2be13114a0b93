package app.serial;

import static org.junit.Assert.assertEquals;

import Platform.data.DataStore;
import app.config.AppConstants;
import app.env.Environment;
import app.feature.Feature;
import app.feature.Features;
import app.ui.panel.Panel;
import app.ui.widget.TextWidget;
import app.value.StringValue;
import java.io.IOException;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectMapTest {

	@Test
	public void templatesAreFoundAgainAfterARestart() throws Exception {
		// Robolectric gives each test its own files: the class's store is opened again in this test's
		Field store = ObjectMap.class.getDeclaredField("template");
		store.setAccessible(true);
		store.set(null, new DataStore("Template", Environment.current()));
		ObjectMap.registerTemplate(new TemplateKey(8), new StringValue("welcome"));

		// a restart: the class is loaded again, and its static part reads the store
		Class<?> restarted = new ClassLoader(ObjectMap.class.getClassLoader()) {
			Class<?> reload() throws IOException {
				byte[] code = getParent().getResourceAsStream("app/serial/ObjectMap.class").readAllBytes();
				return defineClass(ObjectMap.class.getName(), code, 0, code.length);
			}
		}.reload();
		Object map = restarted.getConstructor(Object[].class).newInstance((Object) new Object[] { "msg", new TemplateKey(8) });
		Object view = restarted.getMethod("createView", Integer.class, Feature.class).invoke(map, AppConstants.codeOf("msg"),
				Features.DEFAULT);
		assertEquals("welcome", ((TextWidget) view).getText());
	}

	@Test
	public void copyObjectMakesADeepCopy() {
		Panel template = (Panel) new Panel().setTemplate("{?name}{?msg}").build();
		Panel copy = (Panel) ObjectMap.copyObject(template);
		copy.handleEvent(new Request(AppConstants.SYSTEM, AppConstants.MESSAGE_ADDED, new ObjectMap("name", "ann", "msg", "hi")));
		assertEquals(2, copy.list.size());
		assertEquals("hi", ((TextWidget) copy.list.get(1)).getText());
		assertEquals("the template stays empty", 0, template.list.size());
	}
}
