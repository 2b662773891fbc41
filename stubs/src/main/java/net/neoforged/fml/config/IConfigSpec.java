// Stand-in for NeoForge 21.1, not served here: only what Better AI and the stand-in host call.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec {
    /** Puts each missing, mistyped or out-of-range value back to its default, and writes the comments. */
    void correct(CommentedConfig config);

    void acceptConfig(CommentedFileConfig config);
}
