/*
 * Turns apidiff text into ApiDiff records. The text is split into blocks at empty lines; blocks
 * starting with "#" are dropped and those starting with "rename" are kept. In each kept block, the
 * first line holds the old and new names, the second holds version and product, and an optional
 * third holds a comment. The shape of each name decides whether it becomes a method, property,
 * displaykey or class object.
 */
package com.elnovio.upgrade.apidiffs.utils;

import com.elnovio.upgrade.apidiffs.model.ApiDiff;
import com.elnovio.upgrade.apidiffs.model.ChangedClass;
import com.elnovio.upgrade.apidiffs.model.ChangedDisplaykey;
import com.elnovio.upgrade.apidiffs.model.ChangedMethod;
import com.elnovio.upgrade.apidiffs.model.ChangedObject;
import com.elnovio.upgrade.apidiffs.model.ChangedProperty;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import io.vavr.collection.Array;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiDiffsParser {
	private static final Pattern EMPTY_LINE_PATTERN = Pattern.compile("\\R\\R");
	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d(.+[0-9])");
	private static final Pattern PRODUCT_PATTERN = Pattern.compile("\\w[a-z]");

	public List<ApiDiff> parseRenames(final String content) {
		// CRLF line endings become LF before splitting. The substring skips "rename" and one
		// separator, so "rename a.B c.D" continues as "a.B c.D".
		return parseApiChanges(content.replaceAll("\r\n", "\n"))
				.stream()
				.filter(apiChange -> apiChange.startsWith("rename"))
				.map(apiChange -> apiChange.substring("rename".length()+1))
				.map(this::parseSingleChange)
				.collect(Collectors.toList());
	}

	private List<String> parseApiChanges(final String content) {
		return Arrays.stream(EMPTY_LINE_PATTERN.split(content))
				.filter(element -> !element.startsWith("#"))
				.collect(Collectors.toList());

	}

	private ApiDiff parseSingleChange(final String apiChange) {
		// A block needs at least two lines, and its first line needs at least two space-separated
		// tokens, or the array indexing throws ArrayIndexOutOfBoundsException; lines after the
		// third are ignored.
		String[] singleChange = apiChange.split("\\R");
		Optional<Version> version = getVersion(singleChange[1]);
		Optional<Product> product = getProduct(singleChange[1]);
		String comment = singleChange.length > 2 ? singleChange[2] : "";

		String[] apiChanges = singleChange[0].split(" ");
		String changeFromString = apiChanges[0];
		String changeToString = apiChanges[1];

		// A space inside the pair means a parameter list, e.g. "a.B:m(x.T, y.U) c.D:n(x.T)".
		// The old object ends at the first ") " when it is a method, otherwise at the first space.
		if(apiChanges.length > 2){
			// In the example above, ") " sits at index 14, so fromEnd is 15: the old object is
			// "a.B:m(x.T, y.U)", and the new one, taken from index 16, is "c.D:n(x.T)".
			int fromEnd = apiChanges[0].contains("(") ? singleChange[0].indexOf(") ") + 1 : apiChanges[0].length();
			changeFromString = singleChange[0].substring(0, fromEnd);
			changeToString = singleChange[0].substring(fromEnd + 1);
		}

		ChangedObject changedFrom = createChangedObject(changeFromString);
		ChangedObject changedTo = createChangedObject(changeToString);

		return new ApiDiff(changedFrom, changedTo, version, product, comment);
	}

	private Optional<Version> getVersion(String version) {
		// The match runs from a digit to the last digit on the line, so "pc 10.0.0" yields
		// "10.0.0"; a match that does not start with three dotted numbers makes fromString throw
		// IllegalArgumentException.
		Matcher matcher = VERSION_PATTERN.matcher(version);
		return matcher.find() ? Optional.of(Version.fromString(matcher.group())) : Optional.empty();
	}

	private Optional<Product> getProduct(String version) {
		// The first word character followed by a lowercase letter is taken as the code, so "pc
		// 10.0.0" gives PC, while upper-case "PC" does not match and leaves the product empty.
		Matcher matcher = PRODUCT_PATTERN.matcher(version);
		return matcher.find() ? Optional.of(Product.fromCode(matcher.group())) : Optional.empty();
	}

	private ChangedObject createChangedObject(final String change) {
		// A colon plus a closing bracket means a method, and any other colon means a property, so
		// a displaykey is recognised only when it has no colon; anything left over is a class.
		if (ApiDiffsParser.isMethod(change)) {
			return createChangedMethodObject(change);
		} else if (ApiDiffsParser.isProperty(change)) {
			return createChangedPropertyObject(change);
		} else if (ApiDiffsParser.isDisplaykey(change)) {
			return createChangedDisplaykeyObject(change);
		} else {
			return createChangedClassObject(change);
		}
	}

	private static boolean isMethod(final String change) {
		return change.contains(":") && change.endsWith(")");
	}

	private static boolean isProperty(final String change) {
		return change.contains(":") && !change.endsWith(")");
	}

	private static boolean isDisplaykey(final String change) {
		return change.startsWith("displaykey");
	}

	private ChangedMethod createChangedMethodObject(final String apidiffChange) {
		String[] changes = apidiffChange.split(":"); // e.g. package.ClassName:methodName(param.Type, other.Type)
		String containingClass = changes[0];
		String methodSignature = changes[1];

		int indexOfOpeningBracket = methodSignature.indexOf("(");
		String methodName = methodSignature.substring(0, indexOfOpeningBracket);

		int indexOfClosingBracket = methodSignature.indexOf(")");
		// Parameters lie between the first "(" and the first ")" with spaces removed; splitting ""
		// yields one empty string, which removeAll drops, so "m()" gets an empty list.
		String params = methodSignature.substring(indexOfOpeningBracket+1, indexOfClosingBracket).replaceAll(" ", "");
		List<String> arguments = Array.of(params.split(",")).removeAll(value -> "".equals(value)).asJava();

		return new ChangedMethod(containingClass, methodName, arguments);
	}

	private ChangedProperty createChangedPropertyObject(final String change) {
		String[] changes = change.split(":"); // e.g. package.ClassName:PropertyName
		String containingClass = changes[0];
		String propertyName = changes[1];

		return new ChangedProperty(propertyName, containingClass);
	}

	private ChangedClass createChangedClassObject(final String change) {
		// A name without a dot gives -1 here, and substring throws; "a.b.C" splits into package
		// "a.b" and class "C".
		int lastDot = change.lastIndexOf(".");
		String packageName = change.substring(0, lastDot);
		String className = change.substring(lastDot+1, change.length());

		return new ChangedClass(packageName, className);
	}

	private ChangedDisplaykey createChangedDisplaykeyObject(final String change) {
		// The pattern's dot matches any character, so the prefix and the character after it are
		// removed: "displaykey.Web.Title" becomes "Web.Title".
		return new ChangedDisplaykey(change.replaceFirst("displaykey.", ""));
	}
}
