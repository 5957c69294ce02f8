/*
 * Rewrites Gosu code that uses the legacy platform loggers into SLF4J calls, working on parsed
 * Gosu elements and recording text edits in a TransformationBuilder. The is* predicates each
 * decide whether an element is one of three shapes: a legacy logger type literal, a static
 * forCategory call on a Logger type, or a static read of a logger category property. Each matching
 * transform* method then replaces that element's source span with org.slf4j text, and the
 * UsesUpgrader renders the type names. Category property names become SLF4J logger names through a
 * fixed lookup table built once in the static initializer. transformLoggerFactoryExpression casts
 * its arguments without checking, so it relies on isLoggerFactoryExpression having accepted the
 * call first.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods, so the lookup table and the resolved Logger type are
 * shared by every call.
 */
public class LoggingUpgradeUtil {
  // Legacy logger category property names mapped to their logger category names
  private static final Map<String, String> _loggerNames = new HashMap<String, String>();
  /**
   * Resolved once when the class loads; isForCategoryCall uses it to accept forCategory only when
   * called on gw.api.util.Logger or a subtype of it.
   */
  private static final IType _loggerType = TypeSystem.getByFullName("gw.api.util.Logger");

  static {
    // Each put binds one property name to its dotted category name. Some keys are put again
    // further down, and HashMap.put keeps the later value, so the order of these lines decides the
    // result; for example REINSURANCE_PLUGIN ends up mapped to Plugin.IReinsurancePlugin.
    _loggerNames.put("API", "Api");
    _loggerNames.put("CONFIG", "Configuration");
    _loggerNames.put("CONFIG_DISPLAY", "Configuration.Display");
    _loggerNames.put("CONFIG_UPGRADER", "Configuration.Upgrader");
    _loggerNames.put("INTEGRATION", "Integration");
    _loggerNames.put("INTEGRATION_CUSTOM", "Integration.Custom");
    _loggerNames.put("INTEGRATION_FILE", "Integration.File");
    _loggerNames.put("INTEGRATION_JMS", "Integration.JMS");
    _loggerNames.put("INTEGRATION_MSGREPLY", "Integration.MessageReply");
    _loggerNames.put("INTEGRATION_WORKAGENT", "Integration.WorkAgent");
    _loggerNames.put("MESSAGING", "Messaging");
    _loggerNames.put("MESSAGING_EXAMPLES", "Messaging.examples");
    _loggerNames.put("MESSAGING_MESSAGE", "Messaging.Message");
    _loggerNames.put("MESSAGING_PERF", "Messaging.Perf");
    _loggerNames.put("PLUGIN", "Plugin");
    _loggerNames.put("PLUGIN_JMS", "Plugin.JMS");
    _loggerNames.put("PROFILER", "Profiler");
    _loggerNames.put("RULES", "Rules");
    _loggerNames.put("TEST", "Test");
    _loggerNames.put("TEST_DATABASE", "Test.Database");
    _loggerNames.put("AB", "AB");
    _loggerNames.put("AB_PLUGIN", "AB.Plugin");
    _loggerNames.put("ABContactAPI", "AB.ABContactAPI");
    _loggerNames.put("ABPerf", "AB.Perf");
    _loggerNames.put("ABTest", "AB.Test");
    _loggerNames.put("CLAIM_CENTER_CONTACT_MANAGER", "Plugin.ClaimCenterContactManager");
    _loggerNames.put("PENDING_CHANGES", "Application.PendingChanges");
    _loggerNames.put("PLUGIN_CLIENTSYSTEM", "AB.Plugin.ClientSystem");
    _loggerNames.put("PLUGIN_CLIENTSYSTEM", "Plugin.ClientSystemPlugin");
    _loggerNames.put("SEARCH", "AB.Search");
    _loggerNames.put("SEARCH_DUPLICATECONTACTS", "AB.Search.DuplicateContacts");
    _loggerNames.put("SEARCH_FINDDUPLICATES", "AB.Search.FindDuplicates");
    _loggerNames.put("ACCOUNTING", "Application.Accounting");
    _loggerNames.put("ACCOUNTING_CONFIG", "Application.Accounting.Config");
    _loggerNames.put("ARRAY_LOAD", "Application.ArrayLoad");
    _loggerNames.put("BILLING_API", "Application.BillingAPI");
    _loggerNames.put("BILLING_INSTRUCTION", "Application.BillingInstruction");
    _loggerNames.put("COLLATERAL", "Application.Collateral");
    _loggerNames.put("COMMISSIONS", "Application.Commissions");
    _loggerNames.put("CONTACT_MANAGER_INTEGRATION", "Application.ContactManagerIntegration");
    _loggerNames.put("DELINQUENCY_PROCESS", "Application.DelinquencyProcess");
    _loggerNames.put("DISBURSEMENT", "Application.Disbursement");
    _loggerNames.put("FULL_PAY_DISCOUNT_WORK_QUEUE", "Application.FullPayDiscountWorkQueue");
    _loggerNames.put("FUNDS_TRACKING", "Application.FundsTracking");
    _loggerNames.put("INVOICE", "Application.Invoice");
    _loggerNames.put("INVOICE_WORK_QUEUE", "Application.InvoiceWorkQueue");
    _loggerNames.put("MULTICURRENCY", "Application.Multicurrency");
    _loggerNames.put("POLICY_PERIOD", "Application.PolicyPeriod");
    _loggerNames.put("POLICY_TRANSFER", "Application.PolicyTransfer");
    _loggerNames.put("STAGING", "Application.Staging");
    _loggerNames.put("AB_CONTACT_PLUGIN", "Plugin.ABContactPlugin");
    _loggerNames.put("APPLICATION_CLAIMUSERS", "Application.ClaimUsers");
    _loggerNames.put("APPLICATION_FINANCIALS", "Application.Financials");
    _loggerNames.put("APPLICATION_SEGMENTATION", "Application.Segmentation");
    _loggerNames.put("ASSIGNMENT_ADAPTER", "Plugin.AssignmentAdapter");
    _loggerNames.put("ASSIGNMENT_WEIGHTED_WORKLOAD", "Assignment.WeightedWorkload");
    _loggerNames.put("CC_CONTACT_API_PLUGIN", "Plugin.ClaimCenterContactAPI");
    _loggerNames.put("CLAIM_SNAPSHOT", "Application.Snapshot");
    _loggerNames.put("CLAIMNUM_GEN_ADAPTER", "Plugin.ClaimNumGenAdapter");
    _loggerNames.put("CONTACT_RETIRE", "Application.ContactRetire");
    _loggerNames.put("CONTACT_REVIEW_PLUGIN", "Plugin.ContactReview");
    _loggerNames.put("CONTACT_SYSTEM_LINK_PLUGIN", "Plugin.ContactSystemLinkPlugin");
    _loggerNames.put("CONTACT_SYSTEM_PLUGIN", "Plugin.ContactSystemPlugin");
    _loggerNames.put("CUSTOM_CONDITION_ADAPTER", "Plugin.CustomConditionAdapter");
    _loggerNames.put("DEDUCTION_ADAPTER", "Plugin.DeductionAdapter");
    _loggerNames.put("HEAT_MAP_CACHE", "Application.HeatMapCache");
    _loggerNames.put("INITIAL_RESERVE_ADAPTER", "Plugin.InitialReserveAdapter");
    _loggerNames.put("MESSAGING_CONTACT", "Messaging.ContactMessageTransport");
    _loggerNames.put("MESSAGING_ISO", "Messaging.ISO");
    _loggerNames.put("NEW_CLAIM_WIZARD", "Application.NewClaimWizard");
    _loggerNames.put("POLICY_REFRESH", "Application.PolicyRefresh");
    _loggerNames.put("POLICY_RENEWAL_ALERT_ADAPTER", "Plugin.PolicyRenewalAlertAdapter");
    _loggerNames.put("POLICY_SEARCH_ADAPTER", "Plugin.PolicySearchAdapter");
    _loggerNames.put("REINSURANCE_PLUGIN", "Plugin.Reinsurance");
    _loggerNames.put("SEGMENTATION_ADAPTER", "Plugin.SegmentationAdapter");
    _loggerNames.put("VENDOR_MANAGEMENT", "Application.VendorManagement");
    _loggerNames.put("ACCOUNT_API", "Api.AccountAPI");
    _loggerNames.put("ACCOUNT_DATA_UPDATES", "Server.BatchProcess.PendingAccountDataUpdate");
    _loggerNames.put("ACCOUNT_PLUGIN", "Plugin.IAccountPlugin");
    _loggerNames.put("ADDRESS_API", "Api.AddressAPI");
    _loggerNames.put("ARCHIVE_PERIOD_DETAIL", "Archiving.ArchivePeriodDetail");
    _loggerNames.put("ARCHIVE_PERIOD_DETAIL", "Archiving.ArchivePeriodDetail");
    _loggerNames.put("BILLING_SUMMARY_PLUGIN", "Plugin.IBillingSummaryPlugin");
    _loggerNames.put("BILLING_SYSTEM_PLUGIN", "BillingIntegration");
    _loggerNames.put("BUILDER", "Builder");
    _loggerNames.put("CANCELLATION_API", "Api.CancellationAPI");
    _loggerNames.put("CLAIM_SEARCH_PLUGIN", "Plugin.IClaimSearchPlugin");
    _loggerNames.put("CONTACT_API", "Api.ContactAPI");
    _loggerNames.put("DIFF", "Configuration.Diff");
    _loggerNames.put("DOCUMENT_METADATA_SOURCE_PLUGIN", "Plugin.IDocumentMetadataSourceBase");
    _loggerNames.put("FINANCIALS", "Application.Financials");
    _loggerNames.put("FORMS", "Application.Forms");
    _loggerNames.put("JOB_NUMBER_GEN_PLUGIN", "Plugin.IJobNumberGenPlugin");
    _loggerNames.put("JOB_PROCESS", "Application.JobProcess");
    _loggerNames.put("JOB_WIZARD", "PLLoggerCategory.UI.JobWizard");
    _loggerNames.put("LOCATIONS", "Application.Locations");
    _loggerNames.put("LOSS_HISTORY_PLUGIN", "Plugin.ILossHistoryPlugin");
    _loggerNames.put("MATCH", "Configuration.Match");
    _loggerNames.put("PC_STATISTICS", "Server.BatchProcess.PCStatisticsCalculator");
    _loggerNames.put("POLICY_HOLDS", "Application.PolicyHolds");
    _loggerNames.put("POLICY_NUM_GEN_PLUGIN", "Plugin.IPolicyNumGenPlugin");
    _loggerNames.put("PRODUCT_MODEL", "Configuration.ProductModel");
    _loggerNames.put("PURGE_BATCH_PROCESS", "Archiving.PurgeBatchProcess");
    _loggerNames.put("PURGE_PERIOD_DETAIL", "Archiving.PurgePeriodDetail");
    _loggerNames.put("QUOTING", "Application.Quoting");
    _loggerNames.put("RATEFLOW", "Application.Rating.Rateflow");
    _loggerNames.put("RATING", "Application.Rating");
    _loggerNames.put("REINSURANCE_CONFIG_PLUGIN", "Plugin.IReinsuranceConfigPlugin");
    _loggerNames.put("REINSURANCE_PLUGIN", "Plugin.IReinsurancePlugin");
    _loggerNames.put("RTM", "Application.Rating.RateTableManagement");
    _loggerNames.put("SAMPLE_DATA", "PLLoggerCategory.Server.SampleData");
    _loggerNames.put("SOLR_INDEXING", "Plugin.SolrIndexing");
    _loggerNames.put("STATISTICS_BATCH_PROCESS", "Server.BatchProcess.TeamScreensProcess");
    _loggerNames.put("SXS", "Configuration.Side-by-Side");
    _loggerNames.put("TEAM_STATISTICS", "Application.StatsCache");
    _loggerNames.put("TERRITORY_CODE_PLUGIN", "Plugin.ITerritoryCodePlugin");
    _loggerNames.put("VIN_PLUGIN", "Plugin.IVinPlugin");
    _loggerNames.put("ADDRESS_AUTOCOMPLETE_HANDLER", "AddressAutocompleteHandler");
    _loggerNames.put("ADDRESS_CORRECTION", "AddressCorrection");
    _loggerNames.put("ADDRESS_SYNC", "AddressAutoSync");
    _loggerNames.put("ADDRESSBOOK_ADAPTER", "Plugin.IAddressBookAdapter");
    _loggerNames.put("ADMIN_EX_IM", "Server.Admin Export/Import");
    _loggerNames.put("APPLICATION", "Application");
    _loggerNames.put("APPLICATION_ADDRESSBOOK", "Application.AddressBook");
    _loggerNames.put("APPLICATION_ADDRESSBOOK_CONFIG", "Application.AddressBook.Config");
    _loggerNames.put("APPROVAL_ADAPTER", "Plugin.IApprovalAdapter");
    _loggerNames.put("ARCHIVING", "Server.Archiving");
    _loggerNames.put("ARCHIVING_DOCUMENT_UPGRADE", "Server.Archiving.DocumentUpgrade");
    _loggerNames.put("ARCHIVING_GRAPH", "Server.Archiving.Graph");
    _loggerNames.put("ARCHIVING_SUCCESS", "Server.Archiving.Success");
    _loggerNames.put("ASSIGNMENT", "Assignment");
    _loggerNames.put("AVAILABILITY", "Availability");
    _loggerNames.put("CONCURRENT_CHANGE_EXCEPTION", "SERVER.ConcurrentDataChangeException");
    _loggerNames.put("CONFIGURATION_HASH_UTIL", "ConfigurationHashUtil");
    _loggerNames.put("CONTACT_SEARCH_ADAPTER", "Plugin.IContactSearchAdapter");
    _loggerNames.put("CUSTOM_PICKER_ADAPTER", "Plugin.ICustomPickerAdapter");
    _loggerNames.put("DATAGEN", "Datagen");
    _loggerNames.put("DOCUMENT", "Plugin.Document");
    _loggerNames.put("DOCUMENT_ADAPTER_PLUGIN", "Plugin.IDocumentMetadataSourceBase");
    _loggerNames.put("GEODATA", "Geodata");
    _loggerNames.put("GEODATA_ADDRESS_AUTOFILL", "Geodata.AddressAutofill");
    _loggerNames.put("GLOBAL_CACHE", "Server.Global Cache");
    _loggerNames.put("GLOBALIZATION", "Globalization");
    _loggerNames.put("GLOBALIZATION_CONFIG", "Globalization.Config");
    _loggerNames.put("GLOBALIZATION_INSTALLER", "Globalization.Installer");
    _loggerNames.put("GLOBALIZATION_LOADER", "Globalization.Loaders");
    _loggerNames.put("GLOBALIZATION_PHONE_NORMALIZER", "Globalization.PhoneNormalizer");
    _loggerNames.put("GLOBALIZATION_PHONE_VIABLENUMBER", "Globalization.PhoneNormalizer.ViableNumber");
    _loggerNames.put("GLOBALIZATION_UTILS", "Globalization.Utils");
    _loggerNames.put("IMPORT", "Import");
    _loggerNames.put("LDAP", "LDAP");
    _loggerNames.put("MESSAGING_EMAIL", "Messaging.Email");
    _loggerNames.put("MESSAGING_EVENTS", "Messaging.Events");
    _loggerNames.put("MESSAGING_ISO", "Messaging.ISO");
    _loggerNames.put("MESSAGING_METRO", "Messaging.metro");
    _loggerNames.put("PERF_ACTION", "PerfAction");
    _loggerNames.put("PERF_ANALYZER", "PerfAnalyzer");
    _loggerNames.put("PERF_BRANCHING", "PerfAction.Branching");
    _loggerNames.put("PERF_DETAIL", "PerfAction.Detail");
    _loggerNames.put("PERF_FRAMEWORK", "PerfAction.Framework");
    _loggerNames.put("PERF_LONGREQUESTTRACKER", "PerfAction.LongRequestTracker");
    _loggerNames.put("PERF_REPOSITORY", "PerfAction.Repository");
    _loggerNames.put("PLUGIN_CONTACT_REVIEW", "Plugin.ContactReview");
    _loggerNames.put("PXLOGGER", "PXLOGGER");
    _loggerNames.put("RULE_ENGINE", "RuleEngine");
    _loggerNames.put("RULE_HIERARCHY_ROOT", "RuleExecution");
    _loggerNames.put("RULE_HIERARCHY_UI_CONTEXT", "RuleExecution.UI");
    _loggerNames.put("SECURITY", "Security");
    _loggerNames.put("SERVER", "Server");
    _loggerNames.put("SERVER_BATCHPROCESS", "Server.BatchProcess");
    _loggerNames.put("SERVER_CLUSTER", "Server.Cluster");
    _loggerNames.put("SERVER_DATABASE", "Server.Database");
    _loggerNames.put("SERVER_DATABASE_STAGING", "Server.Database.Staging");
    _loggerNames.put("SERVER_DATABASE_UPGRADE", "Server.Database.Upgrade");
    _loggerNames.put("SERVER_OSGI", "Server.OSGi");
    _loggerNames.put("SERVER_PRELOAD", "Server.Preload");
    _loggerNames.put("SERVER_PROFILER", "Server.Profiler");
    _loggerNames.put("SERVER_RUNLEVEL", "Server.RunLevel");
    _loggerNames.put("SERVER_WORKFLOW", "Server.Workflow");
    _loggerNames.put("SERVER_WORKFLOW_RESOURCECONTROLLER", "Server.Workflow.WorkflowResourceController");
    _loggerNames.put("SOLR", "Server.Solr");
    _loggerNames.put("SOLR_INDEX", "Server.Solr.SolrIndex");
    _loggerNames.put("SOLR_QUERY", "Server.Solr.SolrQuery");
    _loggerNames.put("STUDIO", "Studio");
    _loggerNames.put("SYSOUT", "Server");
    _loggerNames.put("TEST_BROWSER", "Test.Browser");
    _loggerNames.put("UI", "UserInterface");
    _loggerNames.put("UI_PERFORMANCE", "UserInterface.Performance");
    _loggerNames.put("USER", "User");
    _loggerNames.put("WORK_QUEUE", "Workqueue");
    _loggerNames.put("WORK_QUEUE_EXECUTOR", "Workqueue.Executor");
    _loggerNames.put("WORK_QUEUE_INSTRUMENTED", "Workqueue.Instrumented");
    _loggerNames.put("WORK_QUEUE_ITEM", "Workqueue.Item");
    _loggerNames.put("WORK_QUEUE_RUNNER", "Workqueue.Runner");
    _loggerNames.put("WORK_QUEUE_WORKER", "Workqueue.Worker");
    _loggerNames.put("XML", "XML");
    _loggerNames.put("XMLLoading", "XML.Loading");
    _loggerNames.put("XMLRequest", "XML.Request");
    _loggerNames.put("XMLRuntime", "XML.Runtime");
    _loggerNames.put("XMLXmlMarshal", "XML.XmlMarshal");
    _loggerNames.put("XMLXmlUnMarshal", "XML.XmlUnMarshal");
  }

  /**
   * Looks up the accessed member's name and returns its mapped category name, so CONFIG yields
   * Configuration. A name not in the table, say FOO, is returned as is, so callers always get some
   * name rather than a missing entry.
   */
  public static String getLoggerName(IMemberAccessExpression methodCall) {
    String memberName = methodCall.getMemberName();
    String loggerName = _loggerNames.get(memberName);
    return loggerName != null ? loggerName : memberName;
  }

  /**
   * Casts without checking, so an expression that is not a string literal throws
   * ClassCastException. isLoggerFactoryExpression checks that the second forCategory argument is a
   * string literal before transformLoggerFactoryExpression calls this.
   */
  public static String getLiteral(IExpression expression) {
    return ((IStringLiteralExpression) expression).getValue();
  }

  /**
   * Accepts only member accesses whose root type is an IMetaType, which means the member is read
   * off a type. The type that meta type wraps must also be loggerCategoryBase or a subtype of it.
   * The null check on the wrapped type runs before isAssignableFrom, so that call never receives
   * null.
   */
  public static boolean isLoggerCategoryPropertyAccess(IType loggerCategoryBase, IParsedElement expression) {
    if (!(expression instanceof IMemberAccessExpression)) {
      return false;
    }

    IMemberAccessExpression methodCall = (IMemberAccessExpression) expression;
    return methodCall.getRootType() instanceof IMetaType
        && ((IMetaType) methodCall.getRootType()).getType() != null
        && loggerCategoryBase.isAssignableFrom(((IMetaType) methodCall.getRootType()).getType());
  }

  /**
   * Replaces the whole member access with a getLogger call on the rendered SLF4J LoggerFactory
   * type, so a CONFIG read from a category type becomes LoggerFactory.getLogger("Configuration").
   * The parenthesize step is added to the same change before finish, so both edits are recorded as
   * one change.
   */
  public static void transformCategoryAccess(IMemberAccessExpression memberAccessExpression, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    String loggerName = getLoggerName(memberAccessExpression);
    String loggerFactoryType = usesUpgrader.renderType("org.slf4j.LoggerFactory");
    Span span = GosuSpans.span(memberAccessExpression);
    ChangeBuilder changeBuilder = builder.startChange();
    changeBuilder.transform(span, loggerFactoryType + ".getLogger(\"" + loggerName + "\")");
    GosuSpans.parenthesize(changeBuilder, memberAccessExpression);
    changeBuilder.finish();
  }

  /**
   * Decides whether a type literal names one of four legacy logger types and should therefore
   * become org.slf4j.Logger. The cheap structural checks on the parent and the declaration run
   * before the type name is looked up.
   */
  static boolean isLoggerTypeLiteral(IParsedElement parsedElement) {
    if (!(parsedElement instanceof ITypeLiteralExpression)) {
      return false;
    }

    // A type literal directly under a method call is, for example, the Logger root of
    // Logger.forCategory(...). The factory-expression rewrite replaces the text of that root
    // together with the call.
    if ((parsedElement.getParent() instanceof IBeanMethodCallExpression)) {
      return false;
    }

    // Type literals inside a class declaration statement, as judged by the current release traits,
    // are left untouched here.
    if (ReleaseTraits.Instance.get().isPartOfClassDeclarationStatement(parsedElement)) {
      return false;
    }

    ITypeLiteralExpression typeLiteral = (ITypeLiteralExpression) parsedElement;
    // getType() on the literal gives its meta type, and the second getType() unwraps it to the
    // named type, whose full name is compared exactly.
    String typeName = typeLiteral.getType().getType().getName();

    // Literals anywhere under a uses statement are excluded, so an import line naming
    // gw.api.util.Logger is not rewritten by this path.
    return !isChildOfUsesStatement(parsedElement)
        && (typeName.equals("gw.api.util.Logger")
        || typeName.equals("gw.util.ILogger")
        || typeName.equals("com.elnovio.logging.Logger")
        || typeName.equals("gw.pl.logging.Logger"));
  }

  /**
   * Walks up from the element itself, not its parent, through each ancestor until the root, whose
   * parent is null. It returns true at the first uses statement it meets.
   */
  private static boolean isChildOfUsesStatement(IParsedElement parsedElement) {
    while (parsedElement != null) {
      if (parsedElement instanceof IUsesStatement) {
        return true;
      }

      parsedElement = parsedElement.getParent();
    }

    return false;
  }

  /**
   * Replaces the literal's whole span with the SLF4J Logger type, as rendered by usesUpgrader, in
   * a single change.
   */
  static void transformLoggerTypeLiteral(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    builder
        .startChange()
        .transform(GosuSpans.span(parsedElement), usesUpgrader.renderType("org.slf4j.Logger"))
        .finish();
  }

  /**
   * Matches a static forCategory call on a Logger type that has one or two arguments. A single
   * argument is accepted without further checks. With two arguments, the first must be a category
   * property read and the second a string literal, which are exactly the types
   * transformLoggerFactoryExpression casts to.
   */
  static boolean isLoggerFactoryExpression(IType loggerCategoryBase, IParsedElement parsedElement) {
    if (!(parsedElement instanceof IBeanMethodCallExpression)) {
      return false;
    }

    IBeanMethodCallExpression methodCall = (IBeanMethodCallExpression) parsedElement;
    if (!isForCategoryCall(methodCall)) {
      return false;
    }

    IExpression[] args = methodCall.getArgs();
    // Zero arguments, or three or more, reject the call outright.
    if (args.length != 1 && args.length != 2) {
      return false;
    }

    if (args.length == 2) {
      if (!(args[1] instanceof IStringLiteralExpression)
          || !isLoggerCategoryPropertyAccess(loggerCategoryBase, args[0])) {
        return false;
      }
    }

    return true;
  }

  /**
   * Starts at the element's parent, so an element that is itself a factory expression does not
   * count. It climbs to the root and returns true at the first ancestor that
   * isLoggerFactoryExpression accepts. For the first argument of Logger.forCategory(Cat.CONFIG,
   * "X") it therefore returns true.
   */
  public static boolean isChildOfLoggerFactoryExpression(IType loggerCategoryBase, IParsedElement parsedElement) {
    IParsedElement parent = parsedElement.getParent();
    while (parent != null) {
      if (isLoggerFactoryExpression(loggerCategoryBase, parent)) {
        return true;
      }

      parent = parent.getParent();
    }

    return false;
  }

  /**
   * Requires the method name forCategory, a root that is a meta type wrapping gw.api.util.Logger
   * or a subtype, and a resolved static method descriptor. Each null check comes before the
   * dereference it guards, so an unresolved root or method simply gives false.
   */
  private static boolean isForCategoryCall(IBeanMethodCallExpression methodCall) {
    return methodCall.getMemberName().equals("forCategory")
        && methodCall.getRootType() instanceof IMetaType
        && ((IMetaType) methodCall.getRootType()).getType() != null
        && _loggerType.isAssignableFrom(((IMetaType) methodCall.getRootType()).getType())
        && methodCall.getMethodDescriptor() != null
        && methodCall.getMethodDescriptor().isStatic();
  }

  /**
   * With two arguments, the whole call is replaced and the category name is the mapped property
   * name, a dot and the literal's value. So forCategory(Cat.CONFIG, "Foo") becomes
   * getLogger("Configuration.Foo"). The casts rely on isLoggerFactoryExpression having accepted
   * the call, and any other argument count records no change.
   */
  static void transformLoggerFactoryExpression(IBeanMethodCallExpression methodCall, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    IExpression[] args = methodCall.getArgs();
    if (args.length == 2) {
      Span span = GosuSpans.span(methodCall);
      String categoryName = getLoggerName((IMemberAccessExpression) args[0]) + "." + getLiteral(args[1]);
      builder.startChange()
          .transform(span, usesUpgrader.renderType("org.slf4j.LoggerFactory") + ".getLogger(\"" + categoryName + "\")")
          .finish();
    } else if (args.length == 1) {
      // Replace only the text before the single argument, keeping the argument itself
      Span span = GosuSpans.leftOf(GosuSpans.span(args[0]), GosuSpans.span(methodCall));
      // For example, Logger.forCategory(name) becomes LoggerFactory.getLogger(name), because the
      // argument and the closing parenthesis lie outside the replaced span.
      builder.startChange()
          .transform(span, usesUpgrader.renderType("org.slf4j.LoggerFactory") + ".getLogger(")
          .finish();
    }
  }
}
