/*
 * Turns DataPermission annotations on mapper methods into an extra WHERE condition. MyBatis-Plus
 * asks getSqlSegment once per table of a statement. findDataColumns reads the annotation for the
 * statement id, and isOwnTable picks the single table it applies to. The DataScopeType template of
 * the user's group is then evaluated with SpEL once per DataColumn, and the results are joined
 * with OR. A null return at any step means no condition is added.
 */
package com.elneza.wp.mybatis.handler;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.handler.MultiDataPermissionHandler;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.enums.DataScopeType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;

import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 数据权限处理: for a mapper method carrying DataPermission, builds the condition of its
 * DataColumns from the DataScopeType SQL template of the logged-in user's group. With no
 * logged-in user (jobs, start-up) no condition is added.
 */
@Slf4j
public class PlusDataPermissionHandler implements MultiDataPermissionHandler {

    private final ExpressionParser parser = new SpelExpressionParser();

    /**
     * Only text inside the #{ and } delimiters of the template is evaluated.
     */
    private final TemplateParserContext parserContext = new TemplateParserContext();

    @Override
    public Expression getSqlSegment(Table table, Expression where, String mappedStatementId) {
        DataColumn[] dataColumns = findDataColumns(mappedStatementId);
        // Only the first DataColumn's column decides which table gets the condition. A missing
        // annotation or any other table yields null.
        if (ArrayUtil.isEmpty(dataColumns) || !isOwnTable(table, dataColumns[0].value(), mappedStatementId)) {
            return null;
        }
        LoginUser user = LoginUserHolder.getLoginUserForDataPermission();
        if (Objects.isNull(user)) {
            return null;
        }
        // 用户组未设置数据范围时按默认值 3 (区域及下级区域)
        DataScopeType type = DataScopeType.fromCode(Convert.toInt(user.getUserGroupScope(), DataScopeType.AREA_AND_CHILD.getCode()));
        // An unknown scope code (null type) or a blank template adds no condition.
        if (Objects.isNull(type) || StrUtil.isBlank(type.getSqlTemplate())) {
            return null;
        }
        // The text after the last dot of the statement id. The template sees it as #isSelect,
        // which is true only for names starting with select.
        String methodName = StrUtil.subAfter(mappedStatementId, ".", true);
        StandardEvaluationContext context = new StandardEvaluationContext();
        // Lets the template reach Spring beans through @name references.
        context.setBeanResolver(new BeanFactoryResolver(SpringUtil.getBeanFactory()));
        context.setVariable("user", user);
        context.setVariable("isSelect", StrUtil.startWith(methodName, "select"));
        List<String> sqls = new ArrayList<>();
        for (DataColumn dataColumn : dataColumns) {
            // A column that already holds a dot, or a table without an alias, is used as written.
            // Otherwise the alias is prefixed, so area_id on alias d becomes d.area_id.
            String column = Objects.isNull(table.getAlias()) || dataColumn.value().contains(".")
                    ? dataColumn.value() : table.getAlias().getName() + "." + dataColumn.value();
            // The context is shared: each column's key and level overwrite earlier values, while
            // variables set under other keys stay visible.
            context.setVariable(dataColumn.key(), column);
            context.setVariable("permissionLevel", dataColumn.level());
            sqls.add(parser.parseExpression(type.getSqlTemplate(), parserContext).getValue(context, String.class));
        }
        try {
            // Pieces A and B become (A OR B), and the parentheses keep the OR from mixing with the
            // statement's own WHERE.
            return CCJSqlParserUtil.parseCondExpression("(" + String.join(" OR ", sqls) + ")");
        } catch (JSQLParserException e) {
            // Template output that is not valid SQL is logged, and the statement then runs
            // unfiltered.
            log.error("data permission sql parse error: {}", sqls, e);
            return null;
        }
    }

    /**
     * The condition belongs to one table of the statement only: the one whose alias prefixes the
     * column, else the mapper's own entity table (the other joined tables are left alone).
     */
    private boolean isOwnTable(Table table, String column, String mappedStatementId) {
        // A qualified column such as d.area_id applies only to the table aliased d, or named d
        // when it has no alias, ignoring case.
        if (column.contains(".")) {
            String alias = StrUtil.subBefore(column, ".", false);
            return Objects.nonNull(table.getAlias()) ? alias.equalsIgnoreCase(table.getAlias().getName()) : alias.equalsIgnoreCase(table.getName());
        }
        // For an unqualified column, the entity registered for this mapper's namespace is used. If
        // none is found, every table gets the condition.
        String className = StrUtil.subBefore(mappedStatementId, ".", true);
        TableInfo tableInfo = TableInfoHelper.getTableInfos().stream()
                .filter(info -> className.equals(info.getCurrentNamespace())).findFirst().orElse(null);
        return Objects.isNull(tableInfo) || tableInfo.getTableName().equalsIgnoreCase(table.getName());
    }

    /**
     * The DataColumns of the mapper method the statement comes from; a method declared on the
     * mapper itself wins over the one it overrides.
     */
    private DataColumn[] findDataColumns(String mappedStatementId) {
        String className = StrUtil.subBefore(mappedStatementId, ".", true);
        String methodName = StrUtil.subAfter(mappedStatementId, ".", true);
        Class<?> mapperClass;
        try {
            mapperClass = ClassUtil.loadClass(className);
        } catch (Exception e) {
            // A statement id whose class part cannot be loaded gets no data permission.
            return null;
        }
        // Declared methods are searched first, so the mapper's own annotated method wins over an
        // inherited one. Matching is by name only.
        List<Method> methods = new ArrayList<>(Arrays.asList(mapperClass.getDeclaredMethods()));
        methods.addAll(Arrays.asList(mapperClass.getMethods()));
        for (Method method : methods) {
            DataPermission dataPermission = method.getAnnotation(DataPermission.class);
            if (method.getName().equals(methodName) && Objects.nonNull(dataPermission)) {
                return dataPermission.value();
            }
        }
        // With no annotated method of that name, the annotation on the mapper interface is used.
        DataPermission dataPermission = mapperClass.getAnnotation(DataPermission.class);
        return Objects.isNull(dataPermission) ? null : dataPermission.value();
    }
}
