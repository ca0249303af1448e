/*
 * Declares a servlet class that overrides nothing, so every HTTP method gets HttpServlet's default
 * handling.
 */
package cn.nornerio.core.common;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;

public class CaptchaServlet extends HttpServlet implements Servlet {
}
