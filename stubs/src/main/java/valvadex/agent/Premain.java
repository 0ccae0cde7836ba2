package valvadex.agent;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Stand-in for the valvadex agent: merges each @Weaving class of the plug-in jar into the library
 * class of the same name when it loads.
 */
public class Premain implements ClassFileTransformer {
	private final Map<String, byte[]> weavings = new HashMap<String, byte[]>();

	public static void premain(String pluginJar, Instrumentation inst) throws IOException {
		Premain weaver = new Premain();
		JarFile jar = new JarFile(pluginJar);
		for (JarEntry entry : Collections.list(jar.entries())) {
			if (entry.getName().endsWith(".class")) {
				byte[] bytes = jar.getInputStream(entry).readAllBytes();
				ClassNode cn = read(bytes);
				if (cn.invisibleAnnotations != null && cn.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lvalvadex/agent/api/weaving/Weaving;"))) {
					weaver.weavings.put(cn.name, bytes);
				}
			}
		}
		inst.appendToSystemClassLoaderSearch(jar);
		inst.addTransformer(weaver);
	}

	private static ClassNode read(byte[] bytes) {
		ClassNode cn = new ClassNode();
		new ClassReader(bytes).accept(cn, 0);
		return cn;
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		byte[] weaving = weavings.get(name);
		if (weaving == null) {
			return null;
		}
		try {
			ClassNode target = read(bytes);
			ClassNode woven = read(weaving);
			for (FieldNode f : woven.fields) {
				if (target.fields.stream().noneMatch(t -> t.name.equals(f.name))) {
					target.fields.add(f);
				}
			}
			for (MethodNode m : woven.methods) {
				if (m.name.startsWith("<") || (m.access & Opcodes.ACC_ABSTRACT) != 0) {
					continue;
				}
				MethodNode origin = target.methods.stream().filter(t -> t.name.equals(m.name) && t.desc.equals(m.desc)).findFirst().orElse(null);
				if (origin != null) {
					// The original body stays as a private method that OriginMethod calls now reach.
					origin.name += "$valvadex$origin";
					origin.access = origin.access & ~(Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED) | Opcodes.ACC_PRIVATE;
					for (AbstractInsnNode insn : m.instructions.toArray()) {
						if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals("valvadex/agent/api/weaving/OriginMethod")) {
							m.instructions.insert(insn, callOrigin(target.name, origin));
							m.instructions.remove(insn);
						}
					}
				}
				target.methods.add(m);
			}
			// Maxs only: the frames javac wrote stay valid, and computing frames would load classes.
			ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			target.accept(cw);
			return cw.toByteArray();
		} catch (Throwable t) {
			Logger.println("weaving " + name, t);
			return null;
		}
	}

	private static InsnList callOrigin(String owner, MethodNode origin) {
		InsnList call = new InsnList();
		boolean isStatic = (origin.access & Opcodes.ACC_STATIC) != 0;
		int slot = 0;
		if (!isStatic) {
			call.add(new VarInsnNode(Opcodes.ALOAD, slot++));
		}
		for (Type arg : Type.getArgumentTypes(origin.desc)) {
			call.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
			slot += arg.getSize();
		}
		call.add(new MethodInsnNode(isStatic ? Opcodes.INVOKESTATIC : Opcodes.INVOKESPECIAL, owner, origin.name, origin.desc, false));
		return call;
	}
}
