package com.elnovio.upgrade.smartmerge.ui;

import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.swing.JRootPane;

import org.jetbrains.annotations.NotNull;

/**
 * macOS integration through reflection on com.apple.eawt, so the class still loads on other
 * platforms. Where those classes are missing, every call here quietly does nothing.
 */
public class AppleUtil {

    //Document file property. Associates the window with the given file on macOS.
    public static void setDocumentFile(JRootPane rootPane, File file) {
        rootPane.putClientProperty("Window.documentFile", file);
    }

    //Document modified property. Marks the window's document as modified on macOS.
    public static void setModified(JRootPane rootPane, boolean modified) {
        rootPane.getRootPane().putClientProperty("Window.documentModified", modified);
    }

    // Allows the window to enter macOS fullscreen mode
    public static void enableFullscreen(Window window) {
        try {
            // The method is looked up by name so compiling needs no Apple classes; any failure is
            // swallowed and the window just gets no fullscreen button.
            Method method =
                    Class.forName("com.apple.eawt.FullScreenUtilities").getMethod("setWindowCanFullScreen", Window.class, Boolean.TYPE);
            method.invoke(null, window, true);
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Enables Quartz 2D rendering and the macOS screen menu bar, and sets the dock icon.
     *
     * @param icon Application icon
     */
    public static void setupApplication(Image icon) {
        // The macOS toolkit reads these properties, so call this before any frame or menu bar is
        // built.
        System.setProperty("apple.awt.graphics.EnableQ2DX", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        if (_application != null) {
            try {
                _application.getClass().getMethod("setDockIconImage", Image.class).invoke(_application, icon);
            }
            catch (Exception ignore) {
            }
        }
    }

    /**
     * Set once when the class loads; null wherever com.apple.eawt is absent, and each method using
     * it then skips its work.
     */
    private static final Object _application = getApplication();

    private static Object getApplication() {
        try {
            return Class.forName("com.apple.eawt.Application").getMethod("getApplication").invoke(null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Defines behaviour of macOS app menu "Quit"
     *
     * @param callback invoked on quit; returns whether quitting should proceed
     */
    public static void setupQuitAction(BooleanSupplier callback) {
        if (_application != null) {
            try {
                Class<?> quitHandlerClass = Class.forName("com.apple.eawt.QuitHandler");

                // A proxy implements QuitHandler without a compile-time dependency; every call
                // other than handleQuitRequestWith returns null.
                final Object handler = Reflection.newProxy(quitHandlerClass, new AbstractInvocationHandler() {
                    @Override
                    protected Object handleInvocation(@NotNull Object proxy, @NotNull final Method method, @NotNull final Object[] args)
                            throws Throwable {
                        if ("handleQuitRequestWith".equals(method.getName())) {
                            // The second argument is the quit response; calling performQuit or
                            // cancelQuit on it settles the request, chosen by the callback's
                            // answer.
                            final Object response = args[1];
                            final String m = callback.getAsBoolean() ? "performQuit" : "cancelQuit";
                            response.getClass().getMethod(m).invoke(response);
                        }
                        return null;
                    }
                });

                _application.getClass().getMethod("setQuitHandler", quitHandlerClass).invoke(_application, handler);
            }
            catch (Exception ignore) {
            }
        }
    }
}
