/*
 * Serialization descriptor that wraps an existing descriptor together with a Kotlin class. Kind,
 * element and annotation queries are delegated to the wrapped descriptor. Its own serial name
 * appends the class's simple name in angle brackets, and it always reports nullable and inline as
 * false, whatever the wrapped descriptor says.
 */
package unnamed;

import java.util.List;
import kotlin.reflect.KClass;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.SerialKind;

public
final class ContextDescriptor implements SerialDescriptor {

	public final SerialDescriptorImpl original;
	public final KClass kClass;
	public final String c;

	public ContextDescriptor(SerialDescriptorImpl original, KClass kClass) {
		this.original = original;
		this.kClass = kClass;
		// The name is built once here; an original named Payload with class Body gives
		// Payload<Body>, and a class with no simple name gives Payload<null>.
		this.c = original.getSerialName() + "<" + kClass.getSimpleName() + ">";
	}

	@Override
	public final String getSerialName() {
		return this.c;
	}

	@Override
	public final boolean isNullable() {
		return false;
	}

	@Override
	public final int getElementIndex(String str) {
		// A null name fails with NullPointerException here, before the wrapped descriptor sees it.
		str.getClass();
		return this.original.getElementIndex(str);
	}

	@Override
	public final SerialKind getKind() {
		return this.original.getKind();
	}

	@Override
	public final boolean equals(Object obj) {
		ContextDescriptor contextDescriptor = obj instanceof ContextDescriptor ? (ContextDescriptor) obj : null;
		// Equality compares the wrapped descriptor and the class, not the computed name.
		return contextDescriptor != null && this.original.equals(contextDescriptor.original) && contextDescriptor.kClass.equals(this.kClass);
	}

	@Override
	public final int getElementsCount() {
		return this.original.getElementsCount();
	}

	@Override
	public final String getElementName(int i) {
		return this.original.getElementName(i);
	}

	@Override
	public final List getAnnotations() {
		return this.original.getAnnotations();
	}

	@Override
	public final boolean isInline() {
		return false;
	}

	@Override
	public final int hashCode() {
		return this.c.hashCode() + (this.kClass.hashCode() * 31);
	}

	@Override
	public final List getElementAnnotations(int i) {
		return this.original.getElementAnnotations(i);
	}

	@Override
	public final SerialDescriptor getElementDescriptor(int i) {
		return this.original.getElementDescriptor(i);
	}

	@Override
	public final boolean isElementOptional(int i) {
		return this.original.isElementOptional(i);
	}

	@Override
	public final String toString() {
		return "ContextDescriptor(kClass: " + this.kClass + ", original: " + this.original + ")";
	}
}
