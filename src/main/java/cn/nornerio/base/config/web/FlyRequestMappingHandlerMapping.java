/*
 * Spring MVC handler mapping that scans @Controller beans and builds a request mapping for each of
 * their methods. Handler types carrying @WebController get a generated path of the form
 * /bizType/baseName!methodName that accepts GET and POST; other controllers use the standard
 * annotation mapping. detectHandlerMethods gathers methods through findHandlerMethods, whose
 * selector both filters them and records each mapping for registration.
 */
package cn.nornerio.base.config.web;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.web.WebUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.core.BridgeMethodResolver;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@RequestMapping
@KeepName
public class FlyRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

    private static final String CONTROLLER_SUFFIX = "Controller";

    /**
     * 判断类上面是否包含Controller注解，包含了就对其进行解析
     */
    @Override
    protected boolean isHandler(Class<?> beanType) {
        // hasAnnotation also finds @Controller used as a meta-annotation, so composed controller
        // annotations are scanned too.
        return AnnotatedElementUtils.hasAnnotation(beanType, Controller.class);
    }

    /**
     * 因为是对方法上的重写，所以这里对请求路径也需要进行重写
     * @param handler either a bean name or an actual handler instance
     * @see #getMappingForMethod
     */
    @Override
    protected void detectHandlerMethods(Object handler) {
        // The handler may arrive as a bean name, whose type is then read from the application
        // context.
        Class<?> handlerType = (handler instanceof String ?
                getApplicationContext().getType((String) handler) : handler.getClass());
        Class<?> userType = ClassUtils.getUserClass(handlerType);
        // Keyed by identity: the selector stores each mapping under the same Method object that
        // findHandlerMethods then adds to its set, so the lookup below finds it.
        Map<Method, RequestMappingInfo> methods = new IdentityHashMap<>();
        Set<Method> handlerMethods = findHandlerMethods(userType, method -> {
            RequestMappingInfo methodMapping = getMappingForMethod(method, userType);
            if (methodMapping != null) {
                methods.put(method, methodMapping);
                return true;
            }
            return false;
        });
        for (Method method : handlerMethods) {
            registerHandlerMethod(handler, method, methods.get(method));
        }
    }

    private static Set<Method> findHandlerMethods(Class<?> handlerType, ReflectionUtils.MethodFilter handlerMethodSelector) {
        Set<Method> methods = new LinkedHashSet<>();
        Set<Class<?>> handlerTypes = new LinkedHashSet<>();
        Class<?> specificHandlerType = null;

        // JDK proxy classes are skipped; only their interfaces are scanned, and each interface
        // then serves as its own target class.
        if (!Proxy.isProxyClass(handlerType)) {
            handlerTypes.add(handlerType);
            specificHandlerType = handlerType;
        }
        // getInterfaces returns only the interfaces named on this class itself, not those of its
        // superclasses.
        handlerTypes.addAll(Arrays.asList(handlerType.getInterfaces()));
        for (Class<?> currentHandlerType : handlerTypes) {
            Class<?> targetClass = (specificHandlerType != null ? specificHandlerType : currentHandlerType);

            forEachDeclaredMethod(currentHandlerType, method -> {
                Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);
                Method bridgedMethod = BridgeMethodResolver.findBridgedMethod(specificMethod);
                //这里对方法进行过滤
                if (handlerMethodSelector.matches(specificMethod) &&
                        (bridgedMethod == specificMethod || !handlerMethodSelector.matches(bridgedMethod))) {
                    methods.add(specificMethod);
                }
            }, ReflectionUtils.USER_DECLARED_METHODS);
        }

        return methods;
    }

    private static void forEachDeclaredMethod(Class<?> clazz, ReflectionUtils.MethodCallback methodCallback,
            ReflectionUtils.MethodFilter methodFilter) throws IllegalArgumentException {
        // getDeclaredMethods lists only this class's own methods, so methods inherited from a
        // superclass are not scanned.
        Method[] declaredMethods = clazz.getDeclaredMethods();

        for (int i = 0; i < declaredMethods.length; ++i) {
            Method method = declaredMethods[i];
            int modifiers = method.getModifiers();
            if (!Modifier.isPrivate(modifiers) && !Modifier.isStatic(modifiers) && (methodFilter == null
                                                                                    || methodFilter.matches(method))) {
                try {
                    methodCallback.doWith(method);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Shouldn't be illegal to access method '" + method.getName() + "': " + e);
                }
            }
        }

    }

    @Override
    protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
        RequestMappingInfo info = null;
        //判断是否拥有注解，拥有就按照我们的方式生成RequestMappingInfo
        if (AnnotatedElementUtils.hasAnnotation(handlerType, WebController.class)) {
            // createMappingInfo never returns null, so every non-private, non-static declared
            // method of such a class is mapped, and any method-level @RequestMapping is ignored.
            info = createMappingInfo(method);
        } else {
            info = super.getMappingForMethod(method, handlerType);
        }
        return info;
    }


    private RequestMappingInfo createMappingInfo(Method method) {
        Class<?> declaringClass = method.getDeclaringClass();
        String shortName = declaringClass.getSimpleName();

        Optional<String> packageBizType = WebUtils.getPackageBizType(declaringClass.getName());
        // The declaring class must be in a package for which getPackageBizType returns a value;
        // get() throws NoSuchElementException on an empty Optional.
        String bizType = packageBizType.get();

        // The class name is expected to end in Controller and its last ten characters are cut:
        // UserController gives User before unCapitalize, and a name under ten characters makes
        // substring throw.
        String baseName = StringUtil.unCapitalize(shortName.substring(0, shortName.length() - CONTROLLER_SUFFIX.length()));

        String[] urls = new String[] {"/" + bizType + "/" + baseName + "!" + method.getName()};
        PatternsRequestCondition apiPattern = new PatternsRequestCondition(urls, getUrlPathHelper(),
                getPathMatcher(), true, true, null);

        RequestMethodsRequestCondition methodsCondition = new RequestMethodsRequestCondition(RequestMethod.POST, RequestMethod.GET);

        return new RequestMappingInfo(apiPattern, methodsCondition, null, null, null, null, null);
    }

}
